package com.melvetor.stepsapp.challenges.achievements

import android.content.Intent
import android.view.View
import com.melvetor.stepsapp.challenges.ChallengeScreenTest
import com.melvetor.stepsapp.challenges.detail.ChallengeDetailActivity
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class AchievementRankingPeriodSelectionTest : ChallengeScreenTest() {

    @Test
    fun choosingAPeriodShowsItOnTheRanking() {
        startSignedIn()
        val detail = Robolectric.buildActivity(ChallengeDetailActivity::class.java,
            Intent(app, ChallengeDetailActivity::class.java).putExtra("challenge_id", "team-cup")).setup().get()
        await(detail, "Overall")
        click(detail, "Overall")
        val sheet: View = ShadowDialog.getLatestDialog().window!!.decorView
        val period = texts(sheet).last()
        find(sheet, period)!!.let { var v: View? = it; while (v != null && !v.hasOnClickListeners()) v = v.parent as? View; v!!.performClick() }
        val shown = await({ detail.window.decorView }) { period in it && "Red team" in it }
        assertTrue(period in shown)
        assertNotEquals("Overall", period)
    }
}
