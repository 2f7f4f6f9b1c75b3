package com.melvetor.stepsapp.setup

import android.content.Context
import android.os.PowerManager
import android.provider.Settings
import android.view.View
import app.prefs.PreferenceKeys
import com.google.android.material.button.MaterialButton
import com.google.firebase.FirebaseApp
import com.melvetor.stepsapp.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SetupActivityTest {

    @Test
    fun batteryStepAsksForTheExemptionAndShowsItOnceGranted() {
        FirebaseApp.initializeApp(RuntimeEnvironment.getApplication())
        val controller = Robolectric.buildActivity(SetupActivity::class.java).setup()
        val activity = controller.get()
        // No step sensor here: the first visit keeps the device awake by default.
        assertTrue(PreferenceKeys.pauseFlagSource().isPlaybackA(activity, false))

        activity.findViewById<MaterialButton>(R.id.batteryOptimisationButton).performClick()
        val request = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, request.action)
        assertEquals("package:${activity.packageName}", request.dataString)

        shadowOf(activity.getSystemService(Context.POWER_SERVICE) as PowerManager)
            .setIgnoringBatteryOptimizations(activity.packageName, true)
        controller.pause().resume()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.batterOptimisationCheck).visibility)
        assertTrue(PreferenceKeys.premiumStore().isLocked(activity, false))
    }
}
