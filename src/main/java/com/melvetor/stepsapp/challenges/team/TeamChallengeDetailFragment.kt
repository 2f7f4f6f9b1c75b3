/*
 * Shows a team challenge's detail screen, with a top action button, a register button, a show-all
 * button and a nested ranking fragment. A host hands in the challenge through setChallenge. The
 * view model turns it into LiveData, and the observers set up in onViewCreated update the buttons,
 * the show-all visibility, the button tint and the ranking fragment. The ranking fragment reports
 * period changes back here, which feed the view model's canShowAll, while ranking type changes are
 * passed on to the host. Join, invite and show-all clicks go to the host Listener; register clicks
 * open the registration page in a Custom Tab.
 */
package com.melvetor.stepsapp.challenges.team

import android.app.Application
import android.content.ActivityNotFoundException
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.browser.customtabs.CustomTabColorSchemeParams
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.button.MaterialButton
import com.melvetor.stepsapp.R
import com.melvetor.stepsapp.StepsApp
import com.melvetor.stepsapp.challenges.OnRankingChangedListener
import com.melvetor.stepsapp.challenges.detail.ChallengeRankingFragment
import config.ApiConfig
import achievements.AchievementRankingPeriod
import app.challenges3.Challenge
import app.challenges3.ScoringMode
import app.challenges3.isActive
import app.challenges3.isJoinedWithProgress
import app.challenges3.isTeamChallengeOpen
import app.util.hide
import app.util.Launcher
import app.util.setButtonBackgroundColor
import app.util.show

class TeamChallengeDetailFragment : Fragment(), OnRankingChangedListener {

    /**
     * Callbacks to the host; onJoinRequested gets the ranking type selected in the ranking
     * fragment at the moment of the click.
     */
    interface Listener {
        fun onJoinRequested(teamName: String, rankingType: ScoringMode)
        fun onInvite()
    }

    /**
     * Last challenge handed in by setChallenge; kept so it can be pushed to the view model once
     * the view exists, and read for the registration URL and the best-teams checks.
     */
    private var challenge: Challenge? = null

    private val viewModel: TeamChallengeDetailViewModel by viewModels { AppViewModelFactory() }

    /**
     * Builds the view model by reflection, so the requested class needs a public constructor
     * taking only an Application; the StepsApp instance is passed in.
     */
    private class AppViewModelFactory : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return modelClass.getConstructor(Application::class.java)
                .newInstance(StepsApp.getInstance())
        }
    }

    /**
     * Created in onViewCreated, so touching it before the view exists throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var challengeRankFragment: ChallengeRankingFragment

    private var listener: Listener? = null
    private var rankingListener: OnRankingChangedListener? = null
    /**
     * Overwritten with the ranking fragment's selection on each join or show-all click, so a value
     * from setRankingType lasts only until then.
     */
    private var rankingType: ScoringMode = ScoringMode.defaultMode()

    /**
     * Runs for each challenge the view model posts, including null; the buttons are updated first,
     * then the ranking fragment gets the challenge and is attached again.
     */
    private fun onChallengeChanged(newChallenge: Challenge?) {
        updateActionButtons(newChallenge)

        challengeRankFragment.setChallenge(newChallenge)
        showRankFragment()
    }

    /**
     * Picks one of four layouts, checked in order: an active challenge turns the top button into
     * Join; otherwise one joined with progress turns it into Invite with the team icon; otherwise
     * an open team challenge turns it into Register team and hides the separate register button;
     * anything else, including null, hides both buttons. In the first two cases the register
     * button shows only while the team challenge is open.
     */
    private fun updateActionButtons(newChallenge: Challenge?) {
        if (newChallenge != null && newChallenge.isActive) {
            val joinButton = requireView().findViewById<MaterialButton>(com.melvetor.stepsapp.ViewIds.topActionButton)
            joinButton?.text = getString(R.string.challenge_team_detail_join)
            // Clears the icon, since the Invite layout may have set one on the same button
            // earlier.
            joinButton?.icon = null
            joinButton?.setOnClickListener { onJoinClicked(it) }

            if (newChallenge.isTeamChallengeOpen) {
                show(requireView().findViewById<MaterialButton>(com.melvetor.stepsapp.ViewIds.registerButton))
            } else {
                hide(requireView().findViewById<MaterialButton>(com.melvetor.stepsapp.ViewIds.registerButton))
            }
        } else if (newChallenge != null && newChallenge.isJoinedWithProgress) {
            val inviteButton = requireView().findViewById<MaterialButton>(com.melvetor.stepsapp.ViewIds.topActionButton)
            inviteButton?.text = getString(R.string.challenge_invite)
            inviteButton?.icon = ContextCompat.getDrawable(requireContext(), R.drawable.iconteam)
            inviteButton?.setOnClickListener { onInviteButtonClicked(it) }

            if (newChallenge.isTeamChallengeOpen) {
                show(requireView().findViewById<MaterialButton>(com.melvetor.stepsapp.ViewIds.registerButton))
            } else {
                hide(requireView().findViewById<MaterialButton>(com.melvetor.stepsapp.ViewIds.registerButton))
            }
        } else if (newChallenge != null && newChallenge.isTeamChallengeOpen) {
            val registerButton = requireView().findViewById<MaterialButton>(com.melvetor.stepsapp.ViewIds.topActionButton)
            registerButton?.text = getString(R.string.challenge_register_team)
            registerButton?.icon = null
            registerButton?.setOnClickListener { onRegisterTeamClicked(it) }

            hide(requireView().findViewById<MaterialButton>(com.melvetor.stepsapp.ViewIds.registerButton))
        } else {
            hide(requireView().findViewById<MaterialButton>(com.melvetor.stepsapp.ViewIds.topActionButton))
            hide(requireView().findViewById<MaterialButton>(com.melvetor.stepsapp.ViewIds.registerButton))
        }
    }

    /**
     * Hidden first so each call starts from a known state; the button becomes visible only when
     * canShowAll is true and the stored challenge has at least one best team. For example,
     * canShowAll true with an empty bestTeams leaves it hidden.
     */
    private fun onCanShowAllChanged(canShowAll: Boolean) {
        val showAllButton = requireView().findViewById<MaterialButton>(com.melvetor.stepsapp.ViewIds.showAllButton)
        showAllButton.visibility = View.GONE

        if (canShowAll) {
            val bestTeams = challenge?.bestTeams
            val hasBestTeams = bestTeams != null && bestTeams.isNotEmpty()

            if (hasBestTeams) {
                showAllButton.visibility = View.VISIBLE
            }
        }
    }

    /**
     * The tint goes only on the top action button; a null value comes from a missing or empty
     * color on the challenge.
     */
    private fun onTintColorChanged(value: Int?) {
        val registerBtn = requireView().findViewById<MaterialButton>(com.melvetor.stepsapp.ViewIds.topActionButton)
        registerBtn.setButtonBackgroundColor(value)
    }

    /**
     * Before the fragment is added, the challenge is only stored and onViewCreated pushes it
     * later. A null challenge is stored but never sent, so the screen keeps what it already shows.
     */
    fun setChallenge(newChallenge: Challenge?) {
        challenge = newChallenge

        if (isAdded && newChallenge != null) {
            viewModel.update(newChallenge)
        }
    }

    /**
     * Called by the ranking fragment; a null period makes canShowAll true, and any other period
     * makes it false.
     */
    override fun onPeriodChanged(period: AchievementRankingPeriod?) {
        viewModel.update(period)
    }

    /**
     * Forwarded unchanged; the local rankingType field is not updated here.
     */
    override fun onRankingTypeChanged(rankingType: ScoringMode) {
        rankingListener?.onRankingTypeChanged(rankingType)
    }

    fun setListener(newListener: Listener?) {
        listener = newListener
    }

    fun setRankingListener(newListener: OnRankingChangedListener?) {
        rankingListener = newListener
    }

    fun setRankingType(type: ScoringMode) {
        rankingType = type
    }

    private fun onInviteClicked() {
        listener?.onInvite()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_challenge_team_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A new ranking fragment is built for each view and gets the host Listener as it is at
        // this moment, so a listener set later through setListener does not reach it until the
        // view is created again.
        challengeRankFragment = ChallengeRankingFragment.create()
        challengeRankFragment.teamListener = listener
        challengeRankFragment.rankingChangedListener = this

        // Observers follow the view lifecycle and stop when the view is destroyed, while the view
        // model outlives the view.
        viewModel.challenge.observe(viewLifecycleOwner) {
            onChallengeChanged(it)
        }
        viewModel.canShowAll.observe(viewLifecycleOwner) {
            onCanShowAllChanged(it)
        }
        viewModel.tintColor.observe(viewLifecycleOwner) {
            onTintColorChanged(it)
        }

        val registerBtn = requireView().findViewById<MaterialButton>(com.melvetor.stepsapp.ViewIds.registerButton)
        registerBtn.setOnClickListener { onRegisterClicked(it) }

        val showAllBtn = requireView().findViewById<MaterialButton>(com.melvetor.stepsapp.ViewIds.showAllButton)
        showAllBtn.setOnClickListener { onShowAllClicked(it) }

        // Pushes any challenge stored before the view existed; the view model ignores a null one.
        viewModel.update(challenge)
    }

    private fun onRegisterClicked(v: View) {
        openRegistrationPage()
    }

    private fun onShowAllClicked(v: View) {
        // Reuses the join path with the teams title as the team name, so the host gets the same
        // callback as for Join.
        val teamName = getString(R.string.challenges_teams_title)
        notifyListenerJoin(teamName)
    }

    private fun openRegistrationPage() {
        val ctx = requireContext()

        // The hash sits between slashes, e.g. base + "/mobile/register/abc/", and "?user=42" is
        // appended for a signed-in user whose id is non-empty.
        var urlString = ApiConfig.baseUrl() + "/mobile/register/" + challenge?.idHash + '/'

        StepsApp.getInstance().accountManager.currentUser?.let {
            val appId = it.id
            if (appId.isNotEmpty()) {
                urlString += "?user=$appId"
            }
        }

        val color = ContextCompat.getColor(ctx, R.color.ST_settings_toolbar)
        val colorSchemeParams = CustomTabColorSchemeParams.Builder()
            .setToolbarColor(color)
            .build()
        val builder = CustomTabsIntent.Builder()
        builder.setDefaultColorSchemeParams(colorSchemeParams)
        builder.setShowTitle(true)

        val customTabsIntent = builder.build()
        // When no app can handle the intent, launchUrl throws ActivityNotFoundException, and
        // Launcher.showNotFound tells the user instead.
        try {
            customTabsIntent.launchUrl(ctx, Uri.parse(urlString))
        } catch (e: ActivityNotFoundException) {
            Launcher.showNotFound(ctx)
        }
    }

    private fun onJoinClicked(v: View) {
        // The join button's label is sent as the team name.
        notifyListenerJoin(getString(R.string.challenge_team_detail_join))
    }

    private fun onInviteButtonClicked(v: View) {
        onInviteClicked()
    }

    private fun onRegisterTeamClicked(v: View) {
        openRegistrationPage()
    }

    /**
     * Returns early only when the challenge has a best-teams list that is empty; with a null
     * bestTeams or a non-empty list, the ranking fragment is placed in rankContainer.
     */
    private fun showRankFragment() {
        val bestTeams = challenge?.bestTeams
        val hasBestTeams = bestTeams != null && bestTeams.isEmpty()

        if (hasBestTeams) {
            return
        }

        val tx = childFragmentManager.beginTransaction()
        tx.replace(R.id.rankContainer, challengeRankFragment)
        // commitNow applies the replace synchronously, so the child fragment is attached before
        // this method returns.
        tx.commitNow()
    }

    private fun notifyListenerJoin(teamName: String) {
        // Reads the current selection from the ranking fragment at click time, so any value passed
        // to setRankingType is replaced.
        rankingType = challengeRankFragment.selectedRankingType
        listener?.onJoinRequested(teamName, rankingType)
    }
}
