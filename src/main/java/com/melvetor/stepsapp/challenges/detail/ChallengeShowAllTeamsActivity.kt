/*
 * Shows the full team ranking for one challenge and returns the user's chosen scoring mode and
 * period to the caller. start packs the challenge, invite team, tint, title and ranking choices
 * into the intent and launches with request code 765. onCreate unpacks those extras with
 * fallbacks, narrows the scoring modes, sets up the toolbar and commits a ChallengeRankingFragment
 * into rankContainer. finish reads the fragment's current selection, writes it into the intent and
 * sets it as the RESULT_OK data, so onCreate has to create the fragment before any call to finish.
 */
package com.melvetor.stepsapp.challenges.detail

import achievements.AchievementRankingPeriod
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import app.challenges3.Challenge
import app.challenges3.ScoringMode
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.melvetor.stepsapp.R
import com.melvetor.stepsapp.ViewIds
import java.io.Serializable

class ChallengeShowAllTeamsActivity : AppCompatActivity() {

    /**
     * Per-activity memo of findViewById results keyed by resource id.
     */
    private val viewCache: MutableMap<Int, View?> = LinkedHashMap()
    /**
     * Assigned in onCreate; finish reads it, so it must be set before the screen can close.
     */
    private lateinit var challengeRankFragment: ChallengeRankingFragment

    var isFromInvitation: Boolean = false
        private set
    var currentTeam: Challenge? = null


    companion object {
        fun start(
            activity: Activity?,
            challengeIdHash: String,
            inviteTeamIdHash: String?,
            tintColor: String?,
            fromInvitation: Boolean,
            title: String,
            rankingTypes: List<ScoringMode>,
            defaultRankingType: ScoringMode,
            rankingPeriods: List<AchievementRankingPeriod>,
            rankingPeriod: AchievementRankingPeriod?
        ) {
            // With no activity the method returns without starting anything.
            val intent = Intent(activity ?: return, ChallengeShowAllTeamsActivity::class.java).apply {
                putExtra("challengeIdHash", challengeIdHash)
                putExtra("inviteTeamIdHash", inviteTeamIdHash)
                putExtra("tintColor", tintColor)
                putExtra("fromInvitation", fromInvitation)
                putExtra("title", title)
                // Lists are turned into arrays so they go into the intent as a Serializable extra.
                putExtra("ranking_types", rankingTypes.toTypedArray() as Serializable)
                putExtra("ranking_type", defaultRankingType as Serializable)
                putExtra("ranking_periods", rankingPeriods.toTypedArray() as Serializable)
                putExtra("ranking_period", rankingPeriod as Serializable?)
            }
            // 765 is the request code ChallengeDetailActivity.onActivityResult checks for.
            activity?.startActivityForResult(intent, 765)
        }
    }

    /**
     * Reuses this activity's launch intent as the result data, overwriting the ranking extras
     * passed in by start.
     */
    override fun finish() {
        intent.putExtra(
            "ranking_type",
            challengeRankFragment.selectedRankingType as Serializable?
        )
        intent.putExtra(
            "ranking_period",
            challengeRankFragment.selectedPeriod as Serializable?
        )
        setResult(RESULT_OK, intent)
        super.finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(R.style.MaterialTheme)
        super.onCreate(savedInstanceState)

        val extras = intent.extras
        // Missing ids fall back to empty strings, and a missing title uses the join string
        // resource.
        val title = extras?.getString("title") ?: getString(R.string.challenge_team_detail_join)
        val challengeIdHash = extras?.getString("challengeIdHash") ?: ""
        val inviteTeamIdHash = extras?.getString("inviteTeamIdHash") ?: ""
        val tintColor = extras?.getString("tintColor")
        // If the modes include BEST_OF_THREE, AVERAGE and TOTAL, the list becomes exactly those
        // three in that order; otherwise it is kept as passed, or as every ScoringMode value when
        // the extra is absent.
        val rankingTypes = (extras?.getSerializable("ranking_types") as? Array<ScoringMode>
            ?: ScoringMode.values()).toList().let { fullList ->
                val allFilterTypes = listOf(ScoringMode.BEST_OF_THREE, ScoringMode.AVERAGE, ScoringMode.TOTAL)
                if (fullList.containsAll(allFilterTypes)) allFilterTypes else fullList
            }
        val defaultRankingType = (extras?.getSerializable("ranking_type") as? ScoringMode)
            ?: ScoringMode.BEST_OF_THREE
        // Without the extra the fragment gets an empty period list.
        val rankingPeriods =
            (extras?.getSerializable("ranking_periods") as? Array<AchievementRankingPeriod>)?.toList()
                ?: emptyList()
        val rankingPeriod = (extras?.getSerializable("ranking_period") as? AchievementRankingPeriod)
        isFromInvitation = extras?.getBoolean("fromInvitation", false) ?: false
        // The layout must be inflated before the cached lookups below; the non-null Toolbar cast
        // would throw on a missing view.
        setContentView(R.layout.activity_challenge_show_all_teams)
        (findCachedView(ViewIds.toolbar) as Toolbar).title = title
        (findCachedView(ViewIds.collapsingToolbarLayout) as CollapsingToolbarLayout).title = title

        setSupportActionBar(findCachedView(ViewIds.toolbar) as Toolbar?)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_close_24dp)
        supportActionBar?.setDisplayShowTitleEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // periodSelectable is true here, so the period can be changed on this screen and sent back
        // through finish.
        challengeRankFragment = ChallengeRankingFragment.create(
            challengeIdHash = challengeIdHash,
            inviteTeamIdHash = inviteTeamIdHash,
            colorHex = tintColor,
            rankingTypes = rankingTypes,
            defaultRanking = defaultRankingType,
            rankingPeriods = rankingPeriods,
            selectedPeriod = rankingPeriod,
            periodSelectable = true
        )
        commitRankFragment()
    }

    /**
     * commitNow runs synchronously, so the fragment is in rankContainer before onCreate returns;
     * replace drops any fragment already there.
     */
    private fun commitRankFragment() {
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.rankContainer, challengeRankFragment)
            .commitNow()
    }

    /**
     * Closing through finish makes up navigation return the current selection like any other exit.
     */
    override fun onSupportNavigateUp(): Boolean {
        finish()
        return false
    }

    /**
     * Same memoized lookup as in ChallengeDetailActivity.
     */
    fun findCachedView(resId: Int): View? =
        viewCache.getOrPut(resId) { findViewById<View?>(resId) }
}
