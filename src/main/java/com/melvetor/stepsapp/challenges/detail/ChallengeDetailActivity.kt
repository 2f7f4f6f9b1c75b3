/*
 * Hosts a challenge detail navigation graph under a collapsing app bar and keeps the scoring mode
 * and period last chosen on the team list screen. The static starters put either a challenge id
 * hash or a deep-link Uri into the intent, and onCreate reads these to pick the first destination.
 * An app bar offset listener drives scaleHeaderImage, which resizes the header image. When
 * ChallengeShowAllTeamsActivity, started with request code 765, finishes with RESULT_OK,
 * onActivityResult copies its ranking_type and ranking_period extras into rankingType and
 * rankingPeriod.
 */
package com.melvetor.stepsapp.challenges.detail

import achievements.AchievementRankingPeriod
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.navigation.NavOptions
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.fragment.findNavController
import appstate.PremiumActivity
import app.challenges3.ScoringMode
import com.google.android.material.appbar.AppBarLayout
import com.melvetor.stepsapp.R
import com.melvetor.stepsapp.ViewIds
import kotlin.math.abs

class ChallengeDetailActivity : PremiumActivity() {

    /**
     * Memoizes findViewById by resource id; getOrPut treats a stored null as missing, so an id
     * that is not found is looked up again on the next call.
     */
    private val viewCache: MutableMap<Int, View?> = LinkedHashMap()

    /**
     * Starts at ScoringMode.defaultMode() and is replaced only by a result from the team list
     * screen.
     */
    var rankingType: ScoringMode = ScoringMode.defaultMode()

    /**
     * Stays null until a returned result carries a ranking period; only this class can assign it.
     */
    var rankingPeriod: AchievementRankingPeriod? = null
        private set


    companion object {
        /**
         * onCreate uses this Uri only when the intent has no challenge_id extra.
         */
        fun startWithDeepLink(context: Context, deepLink: Uri) {
            val intent = Intent(context, ChallengeDetailActivity::class.java).apply {
                putExtra("deep_link", deepLink)
            }
            context.startActivity(intent)
        }

        fun startWithChallengeId(context: Context, challengeIdHash: String) {
            val intent = Intent(context, ChallengeDetailActivity::class.java).apply {
                putExtra("challenge_id", challengeIdHash)
            }
            context.startActivity(intent)
        }

        // Stretches the header image once the app bar has scrolled far enough, resets it otherwise
        private fun scaleHeaderImage(
            activity: ChallengeDetailActivity,
            appbar: AppBarLayout,
            verticalOffset: Int
        ) {
            // Example: verticalOffset -800 gives 1 - (-800 / 8) = 101, and with a totalScrollRange
            // of 1000 the scale is 1 + 101 / 1000 = 1.101; offsets under 800 in size animate both
            // axes back to 1.
            if (abs(verticalOffset) >= 800) {
                val offsetDifference = 1f - verticalOffset / 8f
                val scaleCoefficient = 1f + offsetDifference / appbar.totalScrollRange
                (activity.findCachedView(ViewIds.headerImageView) as AppCompatImageView).animate().scaleX(scaleCoefficient).scaleY(scaleCoefficient)
            } else {
                (activity.findCachedView(ViewIds.headerImageView) as AppCompatImageView).animate().scaleY(1f)
                (activity.findCachedView(ViewIds.headerImageView) as AppCompatImageView).animate().scaleX(1f)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 765 is the request code used to open ChallengeShowAllTeamsActivity
        if (requestCode == 765 && resultCode == Activity.RESULT_OK) {
            // A missing or wrongly typed extra fails the safe cast and keeps the current value.
            rankingType =
                data?.getSerializableExtra("ranking_type") as? ScoringMode ?: rankingType
            rankingPeriod =
                data?.getSerializableExtra("ranking_period") as? AchievementRankingPeriod ?: rankingPeriod
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(R.style.MaterialTheme)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_challenge_detail)

        setSupportActionBar(findCachedView(ViewIds.toolbar) as Toolbar?)
        supportActionBar?.title = ""
        supportActionBar?.setDisplayShowTitleEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // The companion function takes the activity explicitly, so the listener captures it here.
        val that = this
        (findCachedView(ViewIds.appbar) as AppBarLayout).addOnOffsetChangedListener(
            AppBarLayout.OnOffsetChangedListener { appBar, verticalOffset ->
                scaleHeaderImage(that, appBar, verticalOffset)
            }
        )
        val navHostFragment =
            supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        val navController = navHostFragment.findNavController()
        // challenge_id wins when both extras are present; with neither, the graph's start
        // destination stays.
        if (intent.hasExtra("challenge_id")) {
            intent.getStringExtra("challenge_id")?.let {
                // Single-top keeps a repeated launch from stacking a second copy of the
                // destination already on top.
                navController.navigate(
                    ChallengeDetailNavDirections.toChallengeDetailDirections(it),
                    NavOptions.Builder().setLaunchSingleTop(true).build()
                )
            }
        } else if (intent.hasExtra("deep_link")) {
            intent.getParcelableExtra<Uri>("deep_link")?.let {
                navController.navigate(
                    it, NavOptions.Builder().setLaunchSingleTop(true).build()
                )
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's up arrow acts as back, and the item is still passed to the superclass.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Used by the companion scaling code, so the header image is found once and then served from
     * the cache.
     */
    fun findCachedView(resId: Int): View? =
        viewCache.getOrPut(resId) { findViewById<View?>(resId) }
}
