/*
 * Checks that starting the app caps hours with too many steps and recounts their day and month. It
 * saves hour, day and month rows straight through DBFlow, starts the app, then steps the main
 * looper until the month total changes or 5 seconds pass. The capped hour, the untouched hour, the
 * day's steps and distance, and the month's steps are then checked against the expected numbers.
 */
package analytics2

import android.os.Looper
import app.database.AppDatabase
import com.melvetor.stepsapp.StepsApp
import com.melvetor.stepsapp.model.DayInterval
import com.melvetor.stepsapp.model.HourInterval
import com.melvetor.stepsapp.model.MonthInterval
import com.raizlabs.android.dbflow.config.FlowManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testing.TestHost

@RunWith(RobolectricTestRunner::class)
class HistoricalStepsFixerTest {

    @Test
    fun theAppsStartCapsUnrealisticHoursAndCorrectsTheirDayAndMonth() {
        val app = RuntimeEnvironment.getApplication() as StepsApp
        FlowManager.init(app, AppDatabase())
        // A month start in Unix seconds; day is four day lengths later, in the same month.
        val month = 1677628800L // 2023-03-01 UTC
        val day = month + 4 * DayInterval.DAY_INTERVAL
        // With 20000 steps this hour is the unrealistic one; the 9000-step hour below must stay as
        // it is.
        HourInterval(day + 3600, 20000).apply { distance = 15000f }.save()
        HourInterval(day + 7200, 9000).save()
        DayInterval(day, 30000).apply { distance = 20000f }.save()
        MonthInterval(month).apply { steps = 50000 }.save()

        TestHost.startWithConsent()
        val deadline = System.currentTimeMillis() + 5000
        // Loops until the month's 50000 changes, but stops at the deadline so a fixer that never
        // runs fails the asserts below instead of hanging.
        while (MonthInterval.getMonthInterval(3, 2023).steps == 50000 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }

        val hour = HourInterval.getIntervalOrCreateNew(day + 3600)
        // The hour is capped to 12500, so 7500 steps come off. The day falls from 30000 to 22500
        // and the month from 50000 to 42500.
        assertEquals(12500, hour.steps)
        assertEquals(9000, HourInterval.getIntervalOrCreateNew(day + 7200).steps)
        val fixedDay = DayInterval.getDayIntervalOrNull(day)
        assertEquals(22500, fixedDay.steps)
        // The day's distance loses the hour's old 15000 and gains the hour's new distance.
        assertEquals(20000f - 15000f + hour.distance, fixedDay.distance, 0.01f)
        assertEquals(42500, MonthInterval.getMonthInterval(3, 2023).steps)
    }
}
