/*
 * Checks that promptBatteryOptimisation sets exactly one alarm, at least an hour ahead, whose
 * PendingIntent targets SetupReminderReceiver. The next onActivityStarted must then cancel it,
 * leaving the AlarmManager shadow with no alarms.
 */
package onboarding

import android.app.Activity
import android.app.AlarmManager
import com.melvetor.stepsapp.setup.SetupReminderReceiver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppSessionTrackerTest {

    @Test
    fun promptSetsTheSetupReminderAnHourAheadAndSetupCancelsIt() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val alarms = shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager::class.java))
        // The time is taken before the call, so the at-least-an-hour check holds however long the
        // call takes.
        val before = System.currentTimeMillis()

        AppSessionTracker.promptBatteryOptimisation(activity)

        val alarm = alarms.scheduledAlarms.single()
        assertTrue(alarm.triggerAtMs >= before + AlarmManager.INTERVAL_HOUR)
        assertEquals(SetupReminderReceiver::class.java.name, shadowOf(alarm.operation).savedIntent.component?.className)

        AppSessionTracker.onActivityStarted(activity)
        assertTrue(alarms.scheduledAlarms.isEmpty())
    }
}
