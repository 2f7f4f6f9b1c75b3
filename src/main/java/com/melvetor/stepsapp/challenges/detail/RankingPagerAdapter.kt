/*
 * Supplies one page fragment per scoring mode for the ranking ViewPager2. createFragment builds a
 * teams list when challengeIdHash is set and a ranking list otherwise, seeded with the challenge,
 * hashes and the stored period. Fragments are kept in maps by mode so setPeriod can reach live
 * pages, and onBindViewHolder re-registers fragments the FragmentManager already holds and pushes
 * the current challenge to them.
 */
package com.melvetor.stepsapp.challenges.detail

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.adapter.FragmentViewHolder
import app.challenges3.Challenge
import app.challenges3.ScoringMode
import achievements.AchievementRankingPeriod
import com.melvetor.stepsapp.challenges.team.TeamChallengeDetailFragment
import com.melvetor.stepsapp.challenges.team.TeamChallengeTeamsFragment

internal class RankingPagerAdapter(
    private var context: Context,
    fragment: Fragment,
    private val fragmentManager: FragmentManager,
    var challenge: Challenge?,
    var challengeIdHash: String,
    var inviteTeamIdHash: String,
    rankingTypes: List<ScoringMode>,
    private val teamListener: TeamChallengeDetailFragment.Listener?,
    private val reloadListener: ReloadListener?
) : FragmentStateAdapter(fragment) {

    var rankingTypes = rankingTypes
    /**
     * Remembers the period per mode, so a page created later starts with the period chosen for it.
     */
    private val selectedPeriods = mutableMapOf<ScoringMode, AchievementRankingPeriod?>()
    private val teamFragments = mutableMapOf<ScoringMode, TeamChallengeTeamsFragment>()
    private val rankingFragments = mutableMapOf<ScoringMode, TeamChallengeRankFragment>()

    override fun onBindViewHolder(holder: FragmentViewHolder, position: Int, payloads: MutableList<Any>) {
        // FragmentStateAdapter tags its fragments as "f" plus the item id. A fragment found this
        // way is re-registered and refreshed instead of taking the default binding.
        val tag = "f${holder.itemId}"
        val fragment = fragmentManager.findFragmentByTag(tag)
        if (fragment != null) {
            // A position with no matching type falls back to BEST_OF_THREE.
            val type = rankingTypes.getOrNull(position) ?: ScoringMode.BEST_OF_THREE
            when (fragment) {
                is TeamChallengeTeamsFragment -> {
                    teamFragments[type] = fragment
                    challenge?.let { fragment.onChallengeChanged(it) }
                }
                is TeamChallengeRankFragment -> {
                    rankingFragments[type] = fragment
                    challenge?.let { fragment.submitChallenge(it) }
                }
            }
        } else {
            super.onBindViewHolder(holder, position, payloads)
        }
    }

    override fun createFragment(position: Int): Fragment {
        val type = rankingTypes.getOrNull(position) ?: ScoringMode.BEST_OF_THREE
        val period = selectedPeriods[type]
        // An empty challengeIdHash selects the ranking list instead of the teams list.
        return if (challengeIdHash.isNotEmpty()) {
            val f = TeamChallengeTeamsFragment
                .newInstance(type)
                .also { teamFragments[type] = it }
            f.challengeIdHash = challengeIdHash
            f.inviteTeamIdHash = inviteTeamIdHash
            f.challenge = challenge
            f.setRankingPeriod(period)
            reloadListener?.let {
                f.reloadListener = reloadListener
            }
            f
        } else {
            val f = TeamChallengeRankFragment
                .newInstance(type)
                .also { rankingFragments[type] = it }
            f.setChallenge(challenge)
            f.setRankingPeriod(period)
            f.setListener(teamListener)
            f
        }
    }

    fun setPeriod(type: ScoringMode, period: AchievementRankingPeriod?) {
        selectedPeriods[type] = period
        // Pages not created yet are absent from the maps; they pick the period up from
        // selectedPeriods in createFragment.
        teamFragments[type]?.setRankingPeriod(period)
        rankingFragments[type]?.setRankingPeriod(period)
    }

    override fun getItemCount(): Int {
        // One page per offered mode.
        return rankingTypes.size
    }
}
