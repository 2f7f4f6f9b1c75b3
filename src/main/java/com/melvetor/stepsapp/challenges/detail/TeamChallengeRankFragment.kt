/*
 * Shows the team ranking list of a challenge for one scoring mode, backed by a
 * TeamChallengeTeamsViewModel built by reflection. newInstance puts the scoring mode into the
 * arguments, and onViewCreated reads it back to pick the footer text. onViewCreated also feeds the
 * view model's items into the rank layout and hands the type, period and challenge to the view
 * model. A host may set the challenge and period before the view exists: they are kept in fields
 * and forwarded at view creation, or forwarded at once if the fragment is already added. Tapping a
 * team opens its detail through the ChallengeDetailFragment shown in the nav host.
 */
package com.melvetor.stepsapp.challenges.detail

import android.app.Application
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.textview.MaterialTextView
import com.melvetor.stepsapp.R
import com.melvetor.stepsapp.StepsApp
import com.melvetor.stepsapp.ViewIds
import achievements.AchievementRankingPeriod
import app.challenges3.Challenge
import app.challenges3.ScoringMode
import com.melvetor.stepsapp.challenges.team.TeamChallengeDetailFragment
import com.melvetor.stepsapp.challenges.team.TeamChallengeTeamsViewModel
import app.ranking.ChallengeItem
import com.melvetor.stepsapp.view.challenge.TeamChallengeRankLayout

class TeamChallengeRankFragment : Fragment() {

    private val viewModel: TeamChallengeTeamsViewModel by viewModels { AppViewModelFactory() }

    /**
     * Calls a public constructor that takes a single Application. A view model class without one
     * makes getConstructor throw NoSuchMethodException.
     */
    class AppViewModelFactory : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return modelClass.getConstructor(Application::class.java).newInstance(StepsApp.getInstance())
        }
    }

    private var listener: TeamChallengeDetailFragment.Listener? = null
    /**
     * Holds the latest challenge set by the host, so onViewCreated can pass it to the view model.
     */
    private var challenge: Challenge? = null
    private var rankingPeriod: AchievementRankingPeriod? = null

    companion object {
        /**
         * The "RankType" key must match the one read back in onViewCreated.
         */
        fun newInstance(rankingType: ScoringMode): TeamChallengeRankFragment {
            val bundle = Bundle()
            bundle.putSerializable("RankType", rankingType)
            return TeamChallengeRankFragment().also {
                it.arguments = bundle
            }
        }
    }

    /**
     * Unlike setChallenge, this neither compares with nor stores into the challenge field. It
     * forwards straight to the view model.
     */
    fun submitChallenge(challenge: Challenge) {
        viewModel.updateChallenge(challenge)
    }

    fun setChallenge(challenge: Challenge?) {
        // Uses equals, so passing an equal challenge again causes no update.
        if (this.challenge == challenge) return

        this.challenge = challenge
        // Before the fragment is added, the value is only stored, and onViewCreated forwards it
        // later.
        if (isAdded) {
            viewModel.updateChallenge(this.challenge)
        }
    }

    fun setListener(listener: TeamChallengeDetailFragment.Listener?) {
        this.listener = listener
    }

    fun setRankingPeriod(rankingPeriod: AchievementRankingPeriod?) {
        // An equal period is ignored, so no page is reloaded.
        if (this.rankingPeriod == rankingPeriod) return

        this.rankingPeriod = rankingPeriod
        // While added, even a null period is assigned, and the first page is loaded again.
        // onViewCreated instead skips a null period and does not call loadFirstPage itself.
        if (isAdded) {
            viewModel.rankingPeriod = this.rankingPeriod
            viewModel.loadFirstPage()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_team_challenge_rank, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A missing argument, or one that is not a ScoringMode, falls back to
        // ScoringMode.defaultMode().
        val rankingType = arguments?.getSerializable("RankType") as? ScoringMode ?: ScoringMode.defaultMode()
        // footer text depends on the ranking type
        when (rankingType) {
            // Any other mode takes the empty branch, so the footer keeps the text it has in the
            // layout.
            ScoringMode.AVERAGE -> {
                requireView().findViewById<MaterialTextView>(ViewIds.footerTextView).text = this.context?.getString(R.string.challenge_ranking_info_average)
            }
            ScoringMode.BEST_OF_THREE -> {
                requireView().findViewById<MaterialTextView>(ViewIds.footerTextView).text = this.context?.getString(R.string.challenge_ranking_info_top)
            }
            ScoringMode.TOTAL -> {
                requireView().findViewById<MaterialTextView>(ViewIds.footerTextView).text = this.context?.getString(R.string.challenge_ranking_info_total)
            }
            else -> {}
        }

        viewModel.items.observe(viewLifecycleOwner) { items: List<ChallengeItem> ->
            onItemsChanged(items)
        }
        requireView().findViewById<TeamChallengeRankLayout>(ViewIds.rankLayout).listener = object : TeamChallengeRankLayout.Listener {
            override fun onItemClick(item: ChallengeItem) {
                // Treats the first child fragment of the nav host as the current screen. A click
                // does nothing unless that fragment is a ChallengeDetailFragment.
                val navHostFragment = requireActivity().supportFragmentManager.findFragmentById(R.id.nav_host_fragment)
                val fragment = navHostFragment?.childFragmentManager?.fragments?.get(0)
                if (fragment is ChallengeDetailFragment) {
                    fragment.showTeamDetail(item.team)
                }
            }
        }

        // The type and period are assigned before the challenge is handed over at the end.
        viewModel.rankingType = rankingType
        // Passes on a period set through setRankingPeriod before the view existed.
        rankingPeriod?.let { viewModel.rankingPeriod = it }
        viewModel.updateChallenge(challenge)
    }

    private fun onItemsChanged(items: List<ChallengeItem>) {
        // The safe call makes this a no-op when the view is already gone.
        view?.findViewById<TeamChallengeRankLayout>(ViewIds.rankLayout)?.items = items
    }

    override fun onDestroyView() {
        // Adds nothing beyond the base behaviour.
        super.onDestroyView()
    }
}
