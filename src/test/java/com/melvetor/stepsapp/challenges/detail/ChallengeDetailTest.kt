/*
 * Opens ChallengeDetailActivity for a challenge id, as the lists do, and checks the screen against
 * what the challenges API reports afterwards. Other installs join teams and upload steps first;
 * startSignedIn then installs the user's own token and returns an API that reads the challenge as
 * that user. Joining goes through a bottom sheet, where the terms switch is set before the join
 * button is pressed. The tests then poll the detail screen until the API shows the expected team
 * or joined-user count.
 */
package com.melvetor.stepsapp.challenges.detail

import android.content.Intent
import android.view.View
import api.signing.ApiResult
import app.challenges3.ScoringMode
import com.google.android.material.switchmaterial.SwitchMaterial
import com.melvetor.stepsapp.R
import com.melvetor.stepsapp.StepsApp
import com.melvetor.stepsapp.ViewIds
import com.melvetor.stepsapp.challenges.personal.PersonalChallengeTosDetailFragment
import com.melvetor.stepsapp.challenges.ChallengeScreenTest
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** The challenge detail as the lists open it, on the stand-in backend with steps uploaded through the app's client. */
@RunWith(RobolectricTestRunner::class)
class ChallengeDetailTest : ChallengeScreenTest() {

    /**
     * Runs the activity through setup, with the id in the challenge_id extra.
     */
    private fun open(id: String) = Robolectric.buildActivity(ChallengeDetailActivity::class.java,
        Intent(app, ChallengeDetailActivity::class.java).putExtra("challenge_id", id)).setup().get()

    /**
     * The most recent dialog, which is the join sheet opened by the preceding click.
     */
    private fun sheet(): View = ShadowDialog.getLatestDialog().window!!.decorView

    @Test
    fun teamChallengeRanksTeamsByUploadedStepsJoinsInTheSheetAndLeaves() {
        // Blue's 4000 steps outrank red's 1000, so blue must come first on screen even though it
        // is listed second here.
        others("red" to 1000, "blue" to 4000)
        val api = startSignedIn()
        val detail = open("team-cup")
        val shown = await({ detail.window.decorView }) { "Blue team" in it && "Red team" in it }
        assertTrue(shown.indexOf("Blue team") < shown.indexOf("Red team"))

        click(detail, "Red team")
        // Setting isChecked fires the switch's checked-change listener, just as a tap would.
        sheet().findViewById<SwitchMaterial>(ViewIds.termsOfServiceSwitchView).isChecked = true
        sheet().findViewById<View>(ViewIds.joinButton).performClick()
        // Reads the challenge from the API again on each call. teamState or its team is null while
        // the user belongs to no team, and team() then answers null.
        fun team() = runBlocking { (api.getChallenge("team-cup", ScoringMode.TOTAL) as ApiResult.Success).value!!.teamState?.team?.idHash }
        await({ detail.window.decorView }) { team() != null }
        assertEquals("red", team())

        // The leave button may still be hidden right after the join. find skips views that are not
        // visible, so clicking by its label would fail before it appears.
        detail.findViewById<View>(ViewIds.leaveButton).let { await({ detail.window.decorView }) { _ -> it.visibility == View.VISIBLE } }
        click(detail, "Leave challenge")
        await({ detail.window.decorView }) { team() == null }
        assertNull(team())
    }

    @Test
    fun personalJoinAsksForTheTermsFirst() {
        val api = startSignedIn()
        upload(700)
        val detail = open("walk-100k")
        await(detail, "Join")
        StepsApp.getInstance().accountManager.pushEnabled = false
        click(detail, "Join")
        // Waits until some dialog exists, meaning the join click opened a sheet.
        await({ detail.window.decorView }) { ShadowDialog.getLatestDialog() != null }
        // The terms fragment sits two fragment managers below nav_host_fragment, so the children
        // of every child fragment are collected.
        val children = detail.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.fragments
            .flatMap { it.childFragmentManager.fragments }
        assertTrue("$children", children.any { it is PersonalChallengeTosDetailFragment })
        sheet().findViewById<SwitchMaterial>(ViewIds.termsOfServiceSwitchView).isChecked = true
        sheet().findViewById<View>(ViewIds.joinButton).performClick()
        fun joined() = runBlocking { (api.getChallenge("walk-100k", ScoringMode.TOTAL) as ApiResult.Success).value!!.result?.users }
        // The wait ends once the API counts one user and the screen shows the 700 uploaded steps.
        val shown = await({ detail.window.decorView }) { joined() == 1 && "700" in it }
        assertEquals(1, joined())
        assertTrue(shown.toString(), walkDaysLeft(api) in shown)
    }
}
