/*
 * Opens the privacy screen from the settings tab and checks that its switches write consent to
 * preferences, and that turning crash logs off also turns Sentry off. Each switch is toggled by
 * clicking its container row rather than the switch itself.
 */
package com.melvetor.stepsapp.privacypolicy

import android.view.View
import androidx.appcompat.widget.SwitchCompat
import app.prefs.PreferenceKeys
import com.melvetor.stepsapp.R
import io.sentry.Sentry
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testing.SettingsTab

@RunWith(RobolectricTestRunner::class)
class PrivacyPolicyActivityTest {

    @Test
    fun consentSwitchesAreKeptAndApplied() {
        val main = SettingsTab.open()
        SettingsTab.row(main, R.string.setting_privacy).performClick()
        val screen = Robolectric.buildActivity(PrivacyPolicyActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        assertTrue(screen.findViewById<SwitchCompat>(R.id.crashLogsSwitchView).isChecked)
        screen.findViewById<View>(R.id.crashLogsContainer).performClick()
        screen.findViewById<View>(R.id.statisticsContainer).performClick()
        // Each flag is read with true as the default, so false proves a value was written.
        // Personalized ads were not tapped and still read true.
        assertFalse(PreferenceKeys.appStore().isCrashLogsEnabled(main, true))
        assertFalse(PreferenceKeys.appStore().isStatisticsEnabled(main, true))
        assertTrue(PreferenceKeys.appStore().isPersonalizedAdsEnabled(main, true))
        assertFalse(Sentry.isEnabled())
    }
}
