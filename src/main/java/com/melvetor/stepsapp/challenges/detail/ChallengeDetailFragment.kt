/*
 * Shows the detail screen for one challenge by binding LiveData from ChallengeDetailViewModel to
 * views of the host activity (header image, icon, creator, collapsing title, loading overlay) and
 * to this fragment's own layout. onViewCreated hands the navigation arguments to the view model
 * and registers all observers, and onResume then calls loadChallenge, whose emissions decide which
 * child fragments fill the details and success containers. Child fragments report join, leave,
 * invite and ranking events back through the listener interfaces, and this fragment turns them
 * into view model calls or child fragment transactions. Invite, check-in and current-detail state
 * is kept in fields between emissions.
 */
package com.melvetor.stepsapp.challenges.detail

import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.ActionBar
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.children
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentContainerView
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.navArgs
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.button.MaterialButton
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textview.MaterialTextView
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import com.melvetor.stepsapp.R
import com.melvetor.stepsapp.StepsApp
import com.melvetor.stepsapp.ViewIds
import com.melvetor.stepsapp.challenges.OnRankingChangedListener
import com.melvetor.stepsapp.challenges.personal.PersonalChallengeDetailFragment
import com.melvetor.stepsapp.challenges.personal.PersonalChallengeTosDetailFragment
import com.melvetor.stepsapp.challenges.team.TeamChallengeDetailFragment
import com.melvetor.stepsapp.challenges.team.TeamChallengeTeamDetailFragment
import achievements.AchievementRankingPeriod
import app.challenges3.ActivityType
import app.challenges3.Challenge
import app.challenges3.ChallengeResult
import app.challenges3.ParticipationType
import app.challenges3.ScoringMode
import app.challenges3.Team
import app.util.hide
import app.util.Launcher
import app.util.tintImageView
import challenge.success.ui.ChallengeSuccessFragment
import checkpoints.CheckpointChallengeDetailFragment
import java.text.NumberFormat
import java.util.Date

/**
 * Acts as the listener for every detail child fragment, so each child's actions come back here and
 * not to the activity.
 */
class ChallengeDetailFragment : Fragment(),
    PersonalChallengeDetailFragment.Listener,
    TeamChallengeDetailFragment.Listener,
    TeamChallengeTeamDetailFragment.Listener,
    OnRankingChangedListener,
    PersonalChallengeTosDetailFragment.Listener {

    /**
     * Supplies challengeIdHash, inviteTeamIdHash and checkInCheckpointIdHash, read in
     * onViewCreated and when checking in.
     */
    private val navArgs: ChallengeDetailFragmentArgs by navArgs()

    /**
     * Built by ChallengeDetailViewModelFactory, which passes the application instance to the
     * constructor by reflection.
     */
    private val viewModel: ChallengeDetailViewModel by viewModels { ChallengeDetailViewModelFactory() }
    /**
     * Becomes true once inviteTeam emits a team, and from then on is passed to the team detail
     * fragment and the show-all-teams screen; nothing shown here sets it back to false.
     */
    private var isInvitedToTeam = false
    /**
     * Guards checkInCurrentUser so viewModel.checkIn runs at most once for this fragment instance.
     */
    private var hasCheckedIn = false
    /**
     * The fragment last placed in detailsContainer, kept so later status updates can update it in
     * place and not build a new one.
     */
    private var currentDetailFragment: Fragment? = null

    /**
     * Read by the header image callback: false gives the zoom-in animation, true jumps straight to
     * the final scale and opacity.
     */
    private var headerAnimated: Boolean = false
    fun setHeaderAnimated(headerAnimated: Boolean) {
        this.headerAnimated = headerAnimated
    }

    fun isHeaderAnimated(): Boolean {
        return headerAnimated
    }

    /**
     * Set after each header image that loads successfully.
     */
    private var headerImageUrl = ""
    fun setHeaderImageUrl(headerImageUrl: String) {
        this.headerImageUrl = headerImageUrl
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_challenge_detail, container, false)
    }

    /**
     * Loads on every resume, so the data is fetched again when the user comes back to this screen;
     * the IDs it needs were already set in onViewCreated.
     */
    override fun onResume() {
        super.onResume()
        viewModel.loadChallenge()
    }

    @Suppress("UNUSED_ANONYMOUS_PARAMETER")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The cast fails if the host is not ChallengeDetailActivity, so the fragment may only be
        // placed in that activity.
        val activity = activity as ChallengeDetailActivity
        // These views belong to the activity's layout, not this fragment's, so they are found on
        // the activity and may be null; the update helpers accept nullable views.
        val headerImageView = activity.findViewById<AppCompatImageView>(ViewIds.headerImageView)
        val navHostFragment = activity.findViewById<FragmentContainerView>(ViewIds.nav_host_fragment)
        val loadingView = activity.findViewById<FrameLayout>(ViewIds.loadingView)
        val appBar = activity.findViewById<AppBarLayout>(ViewIds.appbar)
        val iconView = activity.findViewById<AppCompatImageView>(ViewIds.iconView)
        val creatorTextView = activity.findViewById<AppCompatTextView>(ViewIds.textCreator)
        val containerView = activity.findViewById<CollapsingToolbarLayout>(ViewIds.collapsingToolbarLayout)
        val toolbar = activity.supportActionBar
        // Must be set before onResume calls loadChallenge, which happens after onViewCreated in
        // the fragment lifecycle.
        viewModel.challengeIdHash = navArgs.challengeIdHash
        viewModel.inviteTeamIdHash = navArgs.inviteTeamIdHash
        viewModel.isLoading.observe(viewLifecycleOwner) { isLoading ->
            updateLoadingAnimation(loadingView, isLoading)
        }
        viewModel.error.observe(viewLifecycleOwner) { error ->
            showErrorSnackbar(view, error)
        }
        // A second observer of the same LiveData is registered further down for the stats; both
        // run on every emission.
        viewModel.challenge.observe(viewLifecycleOwner) { challenge ->
            onChallengeChanged(challenge)
        }
        // Starts fully transparent; only the image load callback sets alpha back to 1.
        headerImageView?.alpha = 0f
        viewModel.headerImageUrl.observe(viewLifecycleOwner) { url ->
            updateHeaderImage(headerImageView, this@ChallengeDetailFragment, appBar, navHostFragment, url)
        }
        viewModel.iconUrl.observe(viewLifecycleOwner) { url ->
            updateIconImage(iconView, url)
        }
        viewModel.creator.observe(viewLifecycleOwner) { creator ->
            updateCreatorText(creatorTextView, creator)
        }

        viewModel.title.observe(viewLifecycleOwner) { title ->
            updateTitle(activity, containerView, toolbar, title)
        }

        viewModel.description.observe(viewLifecycleOwner) { description ->
            updateDescription(description)
        }

        viewModel.showStatusDetails.observe(viewLifecycleOwner) { shouldShow ->
            updateStatusDetails(shouldShow)
        }

        viewModel.showSuccessDetails.observe(viewLifecycleOwner) { shouldShow ->
            updateSuccessDetails(shouldShow)
        }

        viewModel.canLeave.observe(viewLifecycleOwner) { canLeave ->
            updateLeaveButton(canLeave)
        }

        viewModel.timeGoal.observe(viewLifecycleOwner) { timeGoal ->
            updateTimeGoal(timeGoal)
        }

        viewModel.tintColor.observe(viewLifecycleOwner) { tintColor ->
            updateTintColor(tintColor)
        }

        viewModel.inviteTeamTitle.observe(viewLifecycleOwner) { title ->
            updateInviteTeamTitle(title)
        }

        viewModel.inviteTeam.observe(viewLifecycleOwner) { team ->
            handleInviteTeam(team)
        }

        viewModel.canInviteTeam.observe(viewLifecycleOwner) { canInvite ->
            updateInviteTeamVisibility(canInvite)
        }

        viewModel.challenge.observe(viewLifecycleOwner) { challenge ->
            updateStatsForChallenge(challenge)
        }

        // Click listeners go on this fragment's own views, so requireView is used and not the
        // activity.
        requireView().findViewById<LinearLayout>(ViewIds.teamInviteContainer).setOnClickListener { view ->
            onInviteTeamClicked(view)
        }
        requireView().findViewById<MaterialButton>(ViewIds.leaveButton).setOnClickListener { view ->
            onLeaveClicked(view)
        }

        // Runs the invite icon tint once with null so the icon is set before any tintColor
        // arrives.
        updateTeamInviteIcon(null)
    }

    /**
     * The emitted value is ignored; the check-in reads the current value from the view model.
     */
    private fun onChallengeChanged(challenge: Challenge?) {
        checkInCurrentUser()
    }

    private fun checkInCurrentUser() {
        // Check-in is skipped while loading and sent at most once. This runs on every challenge
        // emission, so it is retried once loading has finished and the challenge is emitted again.
        if (viewModel.isLoading.value == true) return
        if (hasCheckedIn) return

        // When the argument is null or matches no checkpoint, the method returns without setting
        // hasCheckedIn, so a later emission can still check in.
        val checkInCheckpointIdHash = navArgs.checkInCheckpointIdHash
        val challenge = viewModel.challenge.value ?: return
        val checkpoint = challenge.checkpoints?.firstOrNull { it.idHash == checkInCheckpointIdHash } ?: return
        // Set before the call so that a new challenge emission caused by the check-in cannot send
        // a second one.
        hasCheckedIn = true
        viewModel.checkIn(checkpoint)
    }

    /**
     * Runs for every child attached to childFragmentManager, including ones the manager restores
     * itself, so each known child type gets its listener however it was created.
     */
    override fun onAttachFragment(childFragment: Fragment) {
        super.onAttachFragment(childFragment)

        when (childFragment) {
            is TeamChallengeDetailFragment -> {
                childFragment.setListener(this)
                // Only the team detail child also reports ranking type changes.
                childFragment.setRankingListener(this)
            }

            is TeamChallengeTeamDetailFragment -> {
                childFragment.setListener(this)
            }

            is PersonalChallengeDetailFragment -> {
                childFragment.setListener(this)
            }

            is PersonalChallengeTosDetailFragment -> {
                childFragment.setListener(this)
            }
        }
    }

    override fun onInvite() {
        launchInviteShare()
    }

    /**
     * Public entry point that runs the same share flow as the listener callback.
     */
    fun onInviteRequested() {
        onInvite()
    }

    /**
     * Joins first, then pops the terms screen if it is showing; showTosScreen put it on the back
     * stack, so popping removes it.
     */
    override fun onJoin() {
        viewModel.join()

        val tosDetailFragment = childFragmentManager.findFragmentByTag("personal_challenge_tos_detail")
        if (tosDetailFragment != null) {
            childFragmentManager.popBackStack()
        }
    }

    override fun onJoinRequested() {
        val accountManager = StepsApp.getInstance().accountManager
        // A null result counts as not accepted, so the terms screen is shown before the user can
        // join.
        if (accountManager.hasAcceptedTerms() != true) {
            showTosScreen()
        } else {
            viewModel.join()
        }
    }

    /**
     * Joins the chosen team and then closes the team detail child.
     */
    override fun onJoinClicked(team: Team) {
        viewModel.join(team)
        removeTeamDetailFragment()
    }

    /**
     * Returns silently until a challenge has loaded. The child is added by tag with no container
     * view, and removeTeamDetailFragment looks it up by that tag.
     */
    fun showTeamDetail(team: Team) {
        val challenge = viewModel.challenge.value ?: return
        val teamDetailFragment = TeamChallengeTeamDetailFragment(challenge, team, viewModel.inviteTeamIdHash, isInvitedToTeam)
        childFragmentManager.beginTransaction().add(teamDetailFragment, "team_challenge_team_detail").commit()
    }

    override fun onLeaveClicked() {
        viewModel.leave()
        removeTeamDetailFragment()
    }

    /**
     * Period changes need no action on this screen.
     */
    override fun onPeriodChanged(period: AchievementRankingPeriod?) {}

    override fun onRankingTypeChanged(rankingType: ScoringMode) {
        // Only stored; it is applied the next time showStatusDetails emits and
        // updateDetailsFragment runs.
        viewModel.rankingType = rankingType
    }

    /**
     * Added with addToBackStack so that either the back button or onJoin's popBackStack takes it
     * away again.
     */
    private fun showTosScreen() {
        val challenge = viewModel.challenge.value ?: return
        val tosFragment = PersonalChallengeTosDetailFragment.newInstance(challenge)
        childFragmentManager
            .beginTransaction()
            .add(tosFragment, "personal_challenge_tos_detail")
            .addToBackStack(null)
            .commit()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Requires the requested ViewModel class to have a public constructor taking an Application;
     * otherwise getConstructor throws NoSuchMethodException.
     */
    private class ChallengeDetailViewModelFactory : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return modelClass.getConstructor(Application::class.java)
                .newInstance(StepsApp.getInstance())
        }
    }

    /**
     * Personal challenges hide the stats row. A null challenge has a null type, so it takes the
     * else branch and shows zeros.
     */
    private fun updateStatsForChallenge(challenge: Challenge?) {
        if (challenge?.type == ParticipationType.PERSONAL) {
            hide(requireView().findViewById(ViewIds.challengeStatsView))
        } else {
            updateStats(challenge?.result)
        }
    }

    private fun updateInviteTeamVisibility(canInvite: Boolean) {
        // The parent container is checked again afterwards, so it collapses when none of its
        // children are visible.
        requireView().findViewById<LinearLayout>(ViewIds.teamInviteContainer).visibility = if (canInvite) View.VISIBLE else View.GONE
        val container = requireView().findViewById<LinearLayout>(ViewIds.primaryActionsContainer)
        updateContainerVisibility(container)
    }

    private fun handleInviteTeam(team: Team?) {
        // Null emissions are ignored, so isInvitedToTeam is never cleared here.
        if (team == null) return
        isInvitedToTeam = true
        showTeamDetail(team)
    }

    private fun updateInviteTeamTitle(title: String?) {
        if (title == null) return
        // The team title goes into a formatted string resource; null titles leave the previous
        // text.
        requireView().findViewById<MaterialTextView>(ViewIds.teamInviteText).text = getString(R.string.challenge_team_invited, title)
    }

    private fun updateTintColor(tintColor: Int?) {
        updateTeamInviteIcon(tintColor)
    }

    private fun updateTimeGoal(timeGoal: String?) {
        requireView().findViewById<AppCompatTextView>(ViewIds.textTimeGoal).text = timeGoal
    }

    /**
     * Scales the overlay from its centre in 500 ms: to 1 while loading, to 0 otherwise. Any
     * running view animation is cancelled first.
     */
    private fun updateLoadingAnimation(loadingView: FrameLayout, isLoading: Boolean) {
        val scale = if (isLoading) 1f else 0f
        loadingView.animation?.cancel()
        loadingView.animate()?.scaleX(scale)?.setDuration(500)
        loadingView.animate()?.scaleY(scale)?.setDuration(500)
    }

    private fun showErrorSnackbar(view: View, error: Throwable?) {
        if (error == null) return
        // Falls back from localizedMessage to message to toString, so the snackbar always gets
        // some text; null errors show nothing.
        val message = error.localizedMessage ?: error.message ?: error.toString()
        Snackbar.make(view, message, Snackbar.LENGTH_SHORT).show()
    }

    private fun updateLeaveButton(canLeave: Boolean) {
        requireView().findViewById<MaterialButton>(ViewIds.leaveButton).visibility = if (canLeave) View.VISIBLE else View.GONE
        val container = requireView().findViewById<LinearLayout>(ViewIds.secondaryActionsContainer)
        updateContainerVisibility(container)
    }

    /**
     * Builds an https link whose path is challenges/ followed by the challenge idHash, with a team
     * query parameter added when the user is on a team, then shares it as plain text through a
     * chooser.
     */
    private fun launchInviteShare() {
        val challenge = viewModel.challenge.value ?: return

        val uriBuilder = Uri.Builder()
        val team = challenge.teamState?.team
        uriBuilder.scheme("https")
            .authority("share.example")
            .path("challenges/${challenge.idHash}")

        if (team != null) {
            uriBuilder.appendQueryParameter("team", team.idHash)
        }

        val shareUrl = uriBuilder.build().toString()
        // The team variant of the text adds the team name before the creator name, challenge title
        // and link.
        val shareText = if (team != null) {
            getString(R.string.challenge_invite_team_text, team.name, challenge.creator.name, challenge.title, shareUrl)
        } else {
            getString(R.string.challenge_invite_text, challenge.creator.name, challenge.title, shareUrl)
        }

        val sendIntent = Intent().apply {
            action = Intent.ACTION_SEND
            putExtra(Intent.EXTRA_TEXT, shareText)
            type = "text/plain"
        }

        val shareIntent = Intent.createChooser(sendIntent, getString(R.string.challenge_invite))
        Launcher.startOrFallback(requireContext(), shareIntent)
    }

    /**
     * Sets the same title on the activity, the collapsing toolbar and the action bar, so it shows
     * whether the app bar is expanded or collapsed.
     */
    private fun updateTitle(activity: ChallengeDetailActivity, collapsingToolbarLayout: CollapsingToolbarLayout?, toolbar: ActionBar?, title: String?) {
        activity.setTitle(title)
        collapsingToolbarLayout?.title = title
        toolbar?.title = title
    }

    /**
     * A null URL in Picasso shows only the placeholder.
     */
    private fun updateIconImage(iconView: AppCompatImageView?, url: String?) {
        if (iconView != null)
            Picasso.get()
                .load(url)
                .placeholder(R.drawable.background_placeholder)
                .into(iconView)
    }

    private fun updateCreatorText(creatorTextView: AppCompatTextView?, creator: String?) {
        creatorTextView?.text = creator
    }

    /**
     * The fragment is passed in explicitly so the anonymous callback can read and set
     * headerAnimated and headerImageUrl.
     */
    private fun updateHeaderImage(headerImageView: AppCompatImageView?, fragment: ChallengeDetailFragment, appBar: AppBarLayout?, navHostFragment: FragmentContainerView?, url: String?) {
        if (headerImageView != null) {
            Picasso.get()
                .load(url)
                .placeholder(R.drawable.background_placeholder)
                .into(headerImageView, object : Callback {
                    override fun onSuccess() {
                        if (fragment.isHeaderAnimated()) {
                            headerImageView.scaleY = 1.3f
                            headerImageView.scaleX = 1.3f
                            headerImageView.alpha = 1f
                        } else {
                            // Start scaled relative to the app bar's scroll range, then zoom in once
                            headerImageView.scaleY = 1f - -74f / appBar!!.totalScrollRange
                            // With a totalScrollRange of 200, scaleY starts at 1.37 and scaleX at
                            // 1.005, and both then animate to 1.3.
                            headerImageView.scaleX = -99f / appBar.totalScrollRange + 1.5f
                            headerImageView.animate().scaleY(1.3f)
                            headerImageView.animate().scaleX(1.3f)
                            headerImageView.animate().alpha(1f)
                            // Set after the first animation, so later header reloads skip the
                            // zoom.
                            fragment.setHeaderAnimated(true)
                        }
                        navHostFragment?.animate()?.alpha(1f)
                        fragment.setHeaderImageUrl(url!!)
                    }

                    // On failure only the nav host is faded in; the header stays transparent.
                    override fun onError(e: Exception?) {
                        navHostFragment?.animate()?.alpha(1f)
                    }
                })
        }
    }

    private fun updateDescription(description: String?) {
        requireView().findViewById<MaterialTextView>(ViewIds.textDescription).text = description
    }

    /**
     * Only ever shows the success child; a false value leaves whatever is already there.
     */
    private fun updateSuccessDetails(shouldShow: Boolean) {
        if (shouldShow)
            showSuccessFragment()
    }

    private fun updateStatusDetails(shouldShow: Boolean) {
        val rankingType = viewModel.rankingType
        updateDetailsFragment(rankingType, shouldShow)
    }

    /**
     * Picks the detail child by participation type and activity, updating the current child when
     * its type already matches and building a new one otherwise. Nothing happens until a challenge
     * has loaded.
     */
    private fun updateDetailsFragment(rankingType: ScoringMode, shouldShow: Boolean) {
        val challenge = viewModel.challenge.value ?: return
        val fm = childFragmentManager
        val trans = fm.beginTransaction()

        when (challenge.type) {
            ParticipationType.TEAM -> {
                // With shouldShow false a team challenge keeps the previous currentDetailFragment,
                // which is placed in the container again below.
                if (shouldShow) {
                    // An already shown fragment is only updated, not replaced
                    val current = currentDetailFragment
                    if (current is TeamChallengeDetailFragment) {
                        current.setRankingType(rankingType)
                        current.setChallenge(challenge)
                        return
                    }
                    val fragment = TeamChallengeDetailFragment()
                    fragment.setRankingType(rankingType)
                    fragment.setChallenge(challenge)
                    currentDetailFragment = fragment
                }
            }

            ParticipationType.PERSONAL -> {
                when (challenge.activity) {
                    ActivityType.CHECKPOINTS -> {
                        // The checkpoint child is never reused; each emission with shouldShow true
                        // builds a new one.
                        if (shouldShow) {
                            val fragment = CheckpointChallengeDetailFragment()
                            fragment.bindChallenge(challenge)
                            currentDetailFragment = fragment
                        }
                    }

                    else -> {
                        // An already shown fragment is only updated, not replaced
                        val current = currentDetailFragment
                        if (current is PersonalChallengeDetailFragment) {
                            current.setChallenge(challenge)
                            current.setDetailsVisible(shouldShow)
                            return
                        }
                        val fragment = PersonalChallengeDetailFragment()
                        fragment.setChallenge(challenge)
                        fragment.setDetailsVisible(shouldShow)
                        currentDetailFragment = fragment
                    }
                }
            }

            else -> {}
        }

        // commitNow runs the replace synchronously, so the visibility check below already sees the
        // new child.
        if (currentDetailFragment != null) {
            trans.replace(R.id.detailsContainer, currentDetailFragment!!)
            trans.commitNow()
        }

        val container = requireView().findViewById<FrameLayout>(ViewIds.detailsContainer)
        updateContainerVisibility(container)
    }

    /**
     * Builds a new success child on each call, replacing any earlier one in successContainer.
     */
    private fun showSuccessFragment() {
        val fragment = ChallengeSuccessFragment()
        val fm = childFragmentManager
        val trans = fm.beginTransaction()
        fragment.setChallenge(viewModel.challenge.value)
        trans.replace(R.id.successContainer, fragment)
        trans.commitNow()
        val container = requireView().findViewById<FrameLayout>(ViewIds.successContainer)
        updateContainerVisibility(container)
    }

    /**
     * Opens the show-all-teams screen for the chosen ranking type. Ranking periods come from the
     * matching achievement, starting at the challenge start or at now if none is set, and are
     * empty when there is no achievement.
     */
    override fun onJoinRequested(title: String, rankingType: ScoringMode) {
        val challengeDetail = viewModel.challenge.value ?: return

        val activity = activity as? ChallengeDetailActivity
        val rankingPeriod = activity?.rankingPeriod

        val achievement = challengeDetail.findAchievement(rankingType)
        val achievementsByType = if (achievement == null) {
            emptyList()
        } else {
            AchievementRankingPeriod.buildPeriods(achievement, challengeDetail.start ?: Date())
        }

        val detailActivity = activity as? ChallengeDetailActivity
        // The activity keeps the chosen ranking type, next to its rankingPeriod that is passed on
        // below.
        detailActivity?.rankingType = rankingType

        ChallengeShowAllTeamsActivity.start(
            this.activity,
            challengeDetail.idHash,
            viewModel.inviteTeamIdHash,
            challengeDetail.tintColor,
            isInvitedToTeam,
            title,
            challengeDetail.getRankingTypes(),
            rankingType,
            achievementsByType,
            rankingPeriod
        )
    }

    /**
     * Removes the team detail child and also pops the back stack; showTeamDetail added it without
     * addToBackStack, so the pop affects any other entry on the stack.
     */
    private fun removeTeamDetailFragment() {
        val fragment = childFragmentManager.findFragmentByTag("team_challenge_team_detail")
        if (fragment != null) {
            childFragmentManager.beginTransaction().remove(fragment).commit()
            childFragmentManager.popBackStack()
        }
    }

    /**
     * Handles the layout's leave button; the team detail child reaches the overriding
     * onLeaveClicked() instead.
     */
    private fun onLeaveClicked(it: View) {
        viewModel.leave()
    }

    private fun onInviteTeamClicked(it: View) {
        // Nothing happens until an invite team has been emitted.
        val team = viewModel.inviteTeam.value ?: return
        showTeamDetail(team)
    }

    /**
     * Sets the label and icon of each of the three stat tiles on every call, then fills in the
     * numbers. Missing results or fields become 0.
     */
    private fun updateStats(c: ChallengeResult?) {
        requireView().findViewById<View>(ViewIds.statMembers)
            .findViewById<TextView>(ViewIds.statText).text = context?.getString(R.string.challenge_participants)
        requireView().findViewById<View>(ViewIds.statSteps).findViewById<AppCompatImageView>(ViewIds.statIcon).setImageDrawable(
            ResourcesCompat.getDrawable(requireContext().resources, R.drawable.ic_iconsteps, null)
        )
        requireView().findViewById<View>(ViewIds.statSteps).findViewById<TextView>(ViewIds.statText).text = context?.getString(R.string.challenge_total_steps)
        requireView().findViewById<View>(ViewIds.statAverage).findViewById<AppCompatImageView>(ViewIds.statIcon).setImageDrawable(
            ResourcesCompat.getDrawable(requireContext().resources, R.drawable.iconaverage, null)
        )
        // Hides the separator only in the average tile.
        hide(requireView().findViewById<View>(ViewIds.statAverage).findViewById(ViewIds.separator))
        requireView().findViewById<View>(ViewIds.statAverage).findViewById<TextView>(ViewIds.statText).text = context?.getString(R.string.challenge_average)

        val numMembers = c?.users ?: 0
        val numSteps = c?.steps ?: 0
        val avgSteps = c?.stepsAverage ?: 0

        // Formats with the default locale's grouping, for example 12345 becomes "12,345" in an
        // English locale.
        requireView().findViewById<View>(ViewIds.statMembers)
            .findViewById<MaterialTextView>(ViewIds.statNumber).text =
            NumberFormat.getNumberInstance().format(numMembers)
        requireView().findViewById<View>(ViewIds.statSteps)
            .findViewById<MaterialTextView>(ViewIds.statNumber).text =
            NumberFormat.getNumberInstance().format(numSteps)
        requireView().findViewById<View>(ViewIds.statAverage)
            .findViewById<MaterialTextView>(ViewIds.statNumber).text =
            NumberFormat.getNumberInstance().format(avgSteps)
    }

    private fun updateTeamInviteIcon(tintColor: Int?) {
        val inviteIcon = requireView().findViewById<AppCompatImageView>(ViewIds.teamInviteIcon)
        inviteIcon.tintImageView(tintColor)
    }

    /**
     * Shows the container when at least one direct child is VISIBLE; an empty container or one
     * with only hidden children becomes GONE.
     */
    private fun updateContainerVisibility(container: ViewGroup) {
        val visible = container.children.firstOrNull { it.visibility == View.VISIBLE } != null
        container.visibility = if (visible) View.VISIBLE else View.GONE
    }
}
