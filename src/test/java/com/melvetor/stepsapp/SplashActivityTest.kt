/*
 * Checks the consent dialog that SplashActivity shows on start. answer initialises TestHost, sets
 * the activity up, clicks the given button on the latest dialog and idles the main looper so the
 * click's work has run. Agreeing must create the account manager and open MainActivity, and
 * refusing must leave it null and start nothing; both answers close the splash.
 */
package com.melvetor.stepsapp

import android.app.AlertDialog
import android.content.DialogInterface
import com.melvetor.stepsapp.steps.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLooper
import testing.TestHost

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {

    private fun answer(button: Int): SplashActivity {
        TestHost.init(RuntimeEnvironment.getApplication())
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(button).performClick()
        ShadowLooper.idleMainLooper()
        return splash
    }

    @Test
    fun agreeingRunsInitAndOpensTheMainScreen() {
        val splash = answer(DialogInterface.BUTTON_POSITIVE)
        assertNotNull(StepsApp.getInstance().accountManager)
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun refusingClosesWithoutInit() {
        val splash = answer(DialogInterface.BUTTON_NEGATIVE)
        // accountManager stays null because the app's init runs only after consent.
        assertNull(StepsApp.getInstance().accountManager)
        assertNull(shadowOf(splash).nextStartedActivity)
        assertTrue(splash.isFinishing)
    }
}
