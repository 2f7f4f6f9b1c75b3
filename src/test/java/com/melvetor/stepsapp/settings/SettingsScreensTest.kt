/*
 * Opens settings screens from the rows of the settings tab and checks what each one stores or
 * starts. Some rows start activities, which are rebuilt here from the captured intent. Others show
 * dialog sheets as child fragments of the fragment in the main container, found by tag. Export and
 * contact build their output in the background, so a polling helper waits for the chooser they
 * start.
 */
package com.melvetor.stepsapp.settings

import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.melvetor.stepsapp.R
import com.melvetor.stepsapp.model.HourInterval
import com.melvetor.stepsapp.notifications.NotificationManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testing.SettingsTab
import java.util.zip.ZipFile

@RunWith(RobolectricTestRunner::class)
class SettingsScreensTest {

    private fun opened(main: FragmentActivity, title: Int): Intent {
        SettingsTab.row(main, title).performClick()
        // Takes the next intent the tab started; the tapped row's launch is expected to be the
        // first one in the queue.
        return shadowOf(main).nextStartedActivity
    }

    /** The chooser the settings tab starts once its background work is done. */
    private fun chooser(main: FragmentActivity): Intent {
        // Polls up to 100 times, 100 ms apart, about ten seconds in all, draining the main looper
        // each round so results posted from background work are delivered. Started activities that
        // are not choosers are taken off the queue and dropped. The helper returns the intent
        // wrapped in EXTRA_INTENT.
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            shadowOf(main).nextStartedActivity?.takeIf { it.action == Intent.ACTION_CHOOSER }?.let { return it.getParcelableExtra(Intent.EXTRA_INTENT)!! }
            Thread.sleep(100)
        }
        throw AssertionError("nothing started")
    }

    private fun sheet(main: FragmentActivity, tag: String): View {
        // Idling first lets the sheet's show transaction commit before the fragment lookup.
        shadowOf(Looper.getMainLooper()).idle()
        val fragment = main.supportFragmentManager.findFragmentById(R.id.fragmentContainerView)!!
        return (fragment.childFragmentManager.findFragmentByTag(tag) as DialogFragment).requireView()
    }

    @Test
    fun notificationSwitchIsKeptWhereTheNotificationsReadIt() {
        val main = SettingsTab.open()
        val wasOn = NotificationManager.isEnabled(main, NotificationManager.NotificationType.steps)
        val screen = Robolectric.buildActivity(NotificationSettingsActivity::class.java, opened(main, R.string.setting_notification)).setup().get()
        screen.findViewById<View>(R.id.steps).performClick()
        // Both checks compare against the value found first, so they hold whatever the default is.
        // The switch inside the row must agree with the stored value.
        assertEquals(!wasOn, NotificationManager.isEnabled(main, NotificationManager.NotificationType.steps))
        assertEquals(!wasOn, screen.findViewById<View>(R.id.steps).findViewById<SwitchCompat>(R.id.switchView).isChecked)
    }

    @Test
    fun termsOfServiceShowsTheTermsAndKeepsTheSwitchWithoutAUser() {
        val main = SettingsTab.open()
        val screen = Robolectric.buildActivity(TermsOfServiceActivity::class.java, opened(main, R.string.setting_terms)).setup().get()
        val accepted = screen.findViewById<SwitchCompat>(R.id.termsOfServiceSwitchView).isChecked
        screen.findViewById<View>(R.id.termsOfServiceContainer).performClick()
        assertEquals(!accepted, screen.findViewById<SwitchCompat>(R.id.termsOfServiceSwitchView).isChecked)
        // The terms link opens a VIEW intent from this screen.
        screen.findViewById<View>(R.id.termsOfServiceView).performClick()
        assertEquals(Intent.ACTION_VIEW, shadowOf(screen).nextStartedActivity.action)
    }

    @Test
    fun exportHandsTheHourlyRowsToAnotherAppOrSavesToAPickedFolder() {
        val main = SettingsTab.open()
        // One hourly row at 1,700,000,000 seconds, which is 800 seconds (13 minutes 20 seconds)
        // past an hour. The export is expected to write that hour's start in UTC.
        HourInterval(1_700_000_000L, 1234).save()
        SettingsTab.row(main, R.string.setting_export).performClick()
        sheet(main, "export").findViewById<View>(R.id.open_with).performClick()
        val send = chooser(main)
        assertEquals(Intent.ACTION_SEND, send.action)
        val zip = ZipFile(main.cacheDir.resolve("export/StepsAppExport.zip"))
        val rows = zip.getInputStream(zip.getEntry("activity-export-hourly.csv")).bufferedReader().readLines()
        // The file starts with a semicolon-separated header and a version line padded to the same
        // five columns.
        assertEquals(listOf("date;steps;duration [s];distance [m];calories [kcal]", "hourly-activity-data;v1;;;"), rows.take(2))
        assertTrue(rows[2], rows[2].startsWith("2023-11-14 22:00:00 +0000;1234;"))

        // The sheet is opened again for the second choice, where saving asks for a folder through
        // the document-tree picker started for a result.
        SettingsTab.row(main, R.string.setting_export).performClick()
        sheet(main, "export").findViewById<View>(R.id.save_file).performClick()
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, shadowOf(main).nextStartedActivityForResult.intent.action)
    }

    @Test
    fun contactSendsTheFeedbackMailWithTheSupportInfo() {
        val main = SettingsTab.open()
        // The contact row answers a long click with the support sheet.
        SettingsTab.row(main, R.string.setting_contact).performLongClick()
        sheet(main, "support").findViewById<View>(R.id.cleanUpSteps).performClick()
        val mail = chooser(main)
        assertEquals("help@trackerapp.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!![0])
        // The body carries the support info lines, and for a user who is not pro the subject has
        // no "Pro".
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT)!!.contains("StayAwake: "))
        assertFalse(mail.getStringExtra(Intent.EXTRA_SUBJECT)!!.contains("Pro"))
    }
}
