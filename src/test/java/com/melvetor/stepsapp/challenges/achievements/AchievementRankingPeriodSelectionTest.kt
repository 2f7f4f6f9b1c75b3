package com.melvetor.stepsapp.challenges.achievements

import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.melvetor.stepsapp.ViewIds
import com.melvetor.stepsapp.challenges.ChallengeScreenTest
import com.melvetor.stepsapp.challenges.detail.ChallengeDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class AchievementRankingPeriodSelectionTest : ChallengeScreenTest() {

    /** The current period (the last before Overall) ranks the teams by this week's average steps alone. */
    @Test
    fun choosingTheCurrentPeriodShowsItsRanking() {
        others("blue" to 4000, "red" to 1000)
        upload(9000, Date(System.currentTimeMillis() - 21 * 24 * 3600 * 1000L))
        startSignedIn()
        val detail = Robolectric.buildActivity(ChallengeDetailActivity::class.java,
            Intent(app, ChallengeDetailActivity::class.java).putExtra("challenge_id", "team-cup")).setup().get()
        val ranking = { detail.findViewById<View>(ViewIds.rankLayout) }
        await(ranking) { "Red team" in it }
        click(detail, "Overall")
        val sheet: View = ShadowDialog.getLatestDialog().window!!.decorView
        sheet.findViewById<RecyclerView>(ViewIds.list).let { it.scrollToPosition(it.adapter!!.itemCount - 1) }
        shadowOf(Looper.getMainLooper()).idle()
        val period = texts(sheet).dropLast(1).last()
        // The stand-in (its calls are synchronized on it) answers once the main thread handled the choice, which
        // empties the list; Robolectric's main thread is slower at it than the local call.
        synchronized(server) {
            find(sheet, period)!!.let { var v: View? = it; while (v != null && !v.hasOnClickListeners()) v = v.parent as? View; v!!.performClick() }
            shadowOf(Looper.getMainLooper()).idle()
        }
        val rows = listOf("1", "Blue team", "1", "4,000", "2", "Red team", "1", "1,000")
        await(ranking) { it == rows }
        assertTrue(period in texts(detail.window.decorView))
        assertEquals(rows, texts(ranking()))
    }
}
