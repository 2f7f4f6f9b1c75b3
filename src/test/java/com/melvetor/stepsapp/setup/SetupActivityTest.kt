/*
 * Checks the setup screen that the main screen opens on its first start. Its battery step asks the
 * system for an exemption, shows a check once it is granted, and marks setup as opened, so a later
 * start of the main screen skips it. Started intents are drained with generateSequence, which
 * stops at the first null, so other starts such as popups are passed over.
 */
package com.melvetor.stepsapp.setup

import android.Manifest
import android.content.Context
import android.os.PowerManager
import android.provider.Settings
import android.view.View
import app.prefs.PreferenceKeys
import com.google.android.material.button.MaterialButton
import com.melvetor.stepsapp.R
import com.melvetor.stepsapp.steps.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testing.TestHost

@RunWith(RobolectricTestRunner::class)
class SetupActivityTest {

    @Test
    fun batteryStepAsksForTheExemptionAndShowsItOnceGranted() {
        val app = TestHost.startWithConsent()
        shadowOf(app).grantPermissions(Manifest.permission.ACTIVITY_RECOGNITION)
        // The main screen's first start opens setup; a second start, after setup was shown, does not.
        // Robolectric may also run the main screen's delayed popup check, which a device's setup screen would cover.
        val first = shadowOf(Robolectric.buildActivity(MainActivity::class.java).setup().get())
        // first throws when no drained intent names SetupActivity, which fails the test.
        val open = generateSequence { first.nextStartedActivity }.first { it.component?.className == SetupActivity::class.java.name }
        val controller = Robolectric.buildActivity(SetupActivity::class.java, open).setup()
        val activity = controller.get()
        // No step sensor here: the first visit keeps the device awake by default.
        assertTrue(PreferenceKeys.pauseFlagSource().isWakeLockEnabled(activity, false))

        activity.findViewById<MaterialButton>(R.id.batteryOptimisationButton).performClick()
        val request = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, request.action)
        // The request names this app by its package URI.
        assertEquals("package:${activity.packageName}", request.dataString)

        shadowOf(activity.getSystemService(Context.POWER_SERVICE) as PowerManager)
            .setIgnoringBatteryOptimizations(activity.packageName, true)
        // Pausing and resuming makes the screen read the power manager's state again.
        controller.pause().resume()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.batterOptimisationCheck).visibility)
        assertTrue(PreferenceKeys.premiumStore().isSetupSettingsOpened(activity, false))

        val again = shadowOf(Robolectric.buildActivity(MainActivity::class.java).setup().get())
        // none drains every queued start and fails if any of them is SetupActivity.
        assertTrue(generateSequence { again.nextStartedActivity }.none { it.component?.className == SetupActivity::class.java.name })
    }
}
