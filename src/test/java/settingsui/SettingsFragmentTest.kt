/*
 * Drives the settings tab that SettingsTab.open shows. It picks imperial units and the green
 * theme, turns on the pause button, and clicks rows that must start the notification, privacy,
 * terms and share screens, the blog link, the rate flow and the body measurements page. Rows are
 * found by their title string through SettingsTab.row, which must be read fresh after each change.
 * A second test clicks the pause switch twice in a row and checks that the stored setting still
 * matches the switch.
 */
package settingsui

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.widget.Switch
import androidx.fragment.app.DialogFragment
import androidx.test.platform.app.InstrumentationRegistry
import app.prefs.PreferenceKeys
import com.melvetor.stepsapp.R
import com.melvetor.stepsapp.account.LocalUserStore
import com.melvetor.stepsapp.settings.MeasurementsFragment
import com.melvetor.stepsapp.settings.NotificationSettingsActivity
import com.melvetor.stepsapp.privacypolicy.PrivacyPolicyActivity
import com.melvetor.stepsapp.settings.TermsOfServiceActivity
import com.melvetor.stepsapp.share.ShareActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testing.SettingsTab

@RunWith(RobolectricTestRunner::class)
class SettingsFragmentTest {

    @Test
    fun settingsTabSavesUnitsThemeAndPauseSwitchAndOpensTheScreens() {
        val main = SettingsTab.open()
        SettingsTab.row(main, R.string.setting_units).findViewById<android.view.View>(R.id.settings_btn_imperial).performClick()
        // Units and theme are read back from LocalUserStore, so each click must save at once, not
        // only when the screen closes.
        assertFalse(LocalUserStore.get(main).metric)

        SettingsTab.row(main, R.string.setting_color).findViewById<android.view.View>(R.id.btnCGreen).performClick()
        // The green colour button stores theme 2.
        assertEquals(2, LocalUserStore.get(main).theme)
        // The host saves its user on pause (as when another screen opens): the changes stay.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main)
        assertFalse(LocalUserStore.get(main).metric)
        assertEquals(2, LocalUserStore.get(main).theme)
        // Resuming puts the host back in its normal state for the clicks that follow.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main)

        // The click goes to the row itself, not its switch. The check covers both the stored
        // setting and the switch it shows.
        SettingsTab.row(main, R.string.show_pause_button).performClick()
        assertTrue(PreferenceKeys.pauseFlagSource().isPauseButtonShown(main, false))
        assertTrue(SettingsTab.row(main, R.string.show_pause_button).findViewById<Switch>(R.id.settings_switch).isChecked)

        val screens = mapOf(R.string.setting_notification to NotificationSettingsActivity::class.java,
            R.string.setting_privacy to PrivacyPolicyActivity::class.java, R.string.setting_terms to TermsOfServiceActivity::class.java,
            R.string.setting_share to ShareActivity::class.java)
        // nextStartedActivity takes the started intent off the queue, so each click is checked
        // against the one screen it started.
        for ((title, screen) in screens) {
            SettingsTab.row(main, title).performClick()
            assertEquals(screen.name, shadowOf(main).nextStartedActivity.component!!.className)
        }

        SettingsTab.row(main, R.string.blog).performClick()
        assertEquals(Uri.parse("https://blog.pedometer.example/"), shadowOf(main).nextStartedActivity.data)

        SettingsTab.row(main, R.string.setting_rate).performClick() // the review flow, with no store on this host
        // The rate row gets no assertion: its flow only has to run out on the main looper without
        // throwing.
        shadowOf(Looper.getMainLooper()).idle()

        SettingsTab.row(main, R.string.body_measurements).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The body measurements row replaces the settings list in fragmentContainerView, so this
        // has to come last; row can find nothing after it.
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.fragmentContainerView) is MeasurementsFragment)
    }

    @Test
    fun pauseSwitchSettingFollowsTwoQuickToggles() {
        // Toggling twice before the list redrew stored the old value again, so the setting no longer matched the switch.
        val main = SettingsTab.open()
        val switch = SettingsTab.row(main, R.string.show_pause_button).findViewById<Switch>(R.id.settings_switch)
        switch.performClick()
        switch.performClick()
        // After two clicks the switch is back where it began, and the stored setting must match
        // whatever it shows.
        assertEquals(switch.isChecked, PreferenceKeys.pauseFlagSource().isPauseButtonShown(main, false))
    }
}
