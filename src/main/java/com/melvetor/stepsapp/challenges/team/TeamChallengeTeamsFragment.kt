/*
 * Shows a paged, ranked list of the teams in a challenge and opens a team detail child fragment
 * when a row is tapped. The host sets challengeIdHash and inviteTeamIdHash before the view is
 * created. onViewCreated copies them, the scoring mode from the arguments and the ranking period
 * into the view model. Observers on the view model's challenge, loading, error and items data then
 * drive the progress tint, the loading overlay, a snackbar and the list adapter. Join and leave
 * taps in the detail fragment go to the view model and then close that fragment, and scrolling
 * near the end asks for the next page.
 */
package com.melvetor.stepsapp.challenges.team

import android.app.Application
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.challenges3.Challenge
import app.challenges3.ScoringMode
import app.challenges3.Team
import app.util.ScrollEndListener
import app.util.tintProgressBar
import achievements.AchievementRankingPeriod
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textview.MaterialTextView
import com.melvetor.stepsapp.R
import com.melvetor.stepsapp.StepsApp
import com.melvetor.stepsapp.ViewIds
import com.melvetor.stepsapp.challenges.detail.ChallengeShowAllTeamsActivity
import com.melvetor.stepsapp.challenges.detail.ReloadListener
import app.ranking.ChallengeItem

internal class TeamChallengeTeamsFragment : Fragment(), TeamChallengeTeamDetailFragment.Listener {

    /**
     * The factory builds the requested class through reflection: it looks up a constructor that
     * takes an Application and passes the app instance. A view model class without such a
     * constructor makes getConstructor throw.
     */
    private val viewModel: TeamChallengeTeamsViewModel by viewModels {
        object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                return modelClass.getConstructor(Application::class.java).newInstance(StepsApp.getInstance())
            }
        }
    }
    /**
     * Kept here so that a period set before the fragment is added still reaches the view model in
     * onViewCreated.
     */
    private var rankingPeriod : AchievementRankingPeriod? = null
    /**
     * Read in onViewCreated, so it must be assigned before then, because reading an unset lateinit
     * property throws.
     */
    lateinit var challengeIdHash: String
    lateinit var inviteTeamIdHash: String
    lateinit var reloadListener : ReloadListener
    /**
     * Assigning the same value does nothing. While the fragment is not added, only the field
     * changes and the view model is not updated.
     */
    var challenge: Challenge? = null
        set(value) {
            if (field == value) return

            field = value

            if (isAdded) {
                viewModel.updateChallenge(value)
            }
        }

    /**
     * After the view model is told to leave, the open detail fragment, if there is one, is
     * removed.
     */
    override fun onLeaveClicked() {
        viewModel.leave()
        childFragmentManager.findFragmentByTag(FRAGMENT_TAG)?.let {
            childFragmentManager.beginTransaction().remove(it).commit()
        }
    }

    override fun onJoinClicked(team: Team) {
        viewModel.join(team)
        childFragmentManager.findFragmentByTag(FRAGMENT_TAG)?.let {
            childFragmentManager.beginTransaction().remove(it).commit()
        }
    }

    /**
     * Attaches this fragment as the listener of every detail fragment attached to it, including
     * ones the child fragment manager restores after recreation.
     */
    override fun onAttachFragment(childFragment: Fragment) {
        super.onAttachFragment(childFragment)

        if (childFragment is TeamChallengeTeamDetailFragment) {
            childFragment.setListener(this)
        }
    }

    companion object {
        private const val RANK_TYPE = "RankType"
        /**
         * The detail fragment is added under this tag and later found by it for removal.
         */
        private const val FRAGMENT_TAG = "team_challenge_team_detail"

        fun newInstance(rankingType: ScoringMode): TeamChallengeTeamsFragment {
            val args = Bundle()
            args.putSerializable(RANK_TYPE, rankingType)
            val fragment = TeamChallengeTeamsFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_challenge_teams, container, false)
    }

    override fun onDestroyView() {
        // Clears the adapter so the list stops referencing it once the view is gone.
        requireView().findViewById<RecyclerView>(ViewIds.list).adapter = null
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        val activity : ChallengeShowAllTeamsActivity? = activity as? ChallengeShowAllTeamsActivity
        // Acts only when the view model already has a challenge that differs from the activity's
        // currentTeam. The view model then takes the activity's value and every row is redrawn.
        if (activity != null && viewModel.challenge.value != null && activity.currentTeam != viewModel.challenge.value) {
            viewModel.updateChallenge(activity.currentTeam)
            requireView().findViewById<RecyclerView>(ViewIds.list).adapter?.notifyDataSetChanged()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Falls back to the scoring mode stored in the view model when the arguments hold none.
        val rankingType = arguments?.getSerializable(RANK_TYPE) as? ScoringMode ?: viewModel.rankingType
        val listAdapter = TeamChallengeTeamsListAdapter(rankingType)
        // reload is true when the view model already holds this challenge id. For example, if it
        // stored "abc" and challengeIdHash is "abc", reload() runs below and challenge updates do
        // not trigger loadFirstPage.
        val reload = viewModel.challengeIdHash == challengeIdHash
        viewModel.challengeIdHash = challengeIdHash
        viewModel.inviteTeamIdHash = inviteTeamIdHash
        viewModel.rankingType = rankingType
        viewModel.rankingPeriod = rankingPeriod

        // Any other scoring mode leaves the footer text as it is.
        when(rankingType) {
            ScoringMode.BEST_OF_THREE ->
                requireView().findViewById<MaterialTextView>(ViewIds.footerTextView).text = context?.getString(R.string.challenge_ranking_info_top)

            ScoringMode.AVERAGE ->
                requireView().findViewById<MaterialTextView>(ViewIds.footerTextView).text = context?.getString(R.string.challenge_ranking_info_average)

            ScoringMode.TOTAL ->
                requireView().findViewById<MaterialTextView>(ViewIds.footerTextView).text = context?.getString(R.string.challenge_ranking_info_total)

            else -> {}
        }

        // Bound to viewLifecycleOwner, so these observers end when the view is destroyed.
        viewModel.challenge.observe(viewLifecycleOwner) { applyChallenge(reload, it) }
        viewModel.isLoading.observe(viewLifecycleOwner) { setLoading(it) }
        viewModel.error.observe(viewLifecycleOwner) { showError(view, it) }

        setupList(listAdapter)

        if (reload) {
            viewModel.reload()
        }
    }

    private fun applyChallenge(reload: Boolean, challenge: Challenge?) {
        // tintColor is stored without the leading hash, so "FF8800" becomes "#FF8800". A null
        // challenge or tint yields a null color, and a malformed string makes Color.parseColor
        // throw.
        val color = challenge?.tintColor?.let { Color.parseColor("#$it") }
        requireView().findViewById<ProgressBar>(ViewIds.progressBar).tintProgressBar(color)
        (activity as? ChallengeShowAllTeamsActivity)?.currentTeam = challenge

        // Without a reload, every challenge emission starts the paging again from the first page.
        if (!reload) {
            viewModel.loadFirstPage()
        }
    }

    private fun setLoading(isLoading: Boolean) {
        val loadingView = requireView().findViewById<FrameLayout>(ViewIds.loadingView)
        loadingView.visibility = if (isLoading) View.VISIBLE else View.GONE
    }

    /**
     * A null error is ignored. The message comes from localizedMessage, then message, then
     * toString.
     */
    private fun showError(view: View, error: Throwable?) {
        if (error == null) return
        val message = error.localizedMessage
            ?: error.message
            ?: error.toString()
        Snackbar.make(view, message, Snackbar.LENGTH_SHORT).show()
    }

    private fun setupList(listAdapter: TeamChallengeTeamsListAdapter) {
        val listScrollListener = ScrollEndListener(5)
        listScrollListener.setOnEndReached {
            // An unknown loading state counts as loading
            val isLoading = viewModel.isLoading.value ?: true
            // These guards keep a second page request from starting while one is in flight or
            // after the last page.
            if (isLoading) return@setOnEndReached
            if (!viewModel.hasNextPage) return@setOnEndReached

            viewModel.loadNextPage()
        }

        listAdapter.setListener(object : TeamChallengeTeamsListAdapter.Listener {
            override fun onItemSelected(item: ChallengeItem) {
                showTeamDetail(item)
            }
        })

        viewModel.items.observe(viewLifecycleOwner) { submitItems(listAdapter, it) }

        val list = requireView().findViewById<RecyclerView>(ViewIds.list)
        list.adapter = listAdapter
        list.addOnScrollListener(listScrollListener)
    }

    private fun submitItems(listAdapter: TeamChallengeTeamsListAdapter, list: List<ChallengeItem>) {
        // Lists that are equal are not resubmitted, because setItems redraws every row.
        if (listAdapter.getItems() != list) {
            listAdapter.setItems(list)
        }
    }

    private fun showTeamDetail(item: ChallengeItem) {
        // Taps are ignored until the view model has a challenge.
        val challenge = viewModel.challenge.value ?: return
        val fragment = TeamChallengeTeamDetailFragment(
                challenge = challenge,
                team = item.team,
                inviteTeamIdHash = viewModel.inviteTeamIdHash)
        // The fragment is added by tag without a container and put on the back stack, so pressing
        // back removes it.
        childFragmentManager
                .beginTransaction()
                .add(fragment, FRAGMENT_TAG)
                .addToBackStack(null)
                .commit()
    }

    fun onChallengeChanged(challenge: Challenge?) {
    }

    /**
     * Repeating the current period does nothing. Once the fragment is added, a new period also
     * reloads from the first page.
     */
    fun setRankingPeriod(period: AchievementRankingPeriod?){
        if (rankingPeriod == period) return
        rankingPeriod = period
        if (isAdded) {
            viewModel.rankingPeriod = period
            viewModel.loadFirstPage()
        }
    }
}
