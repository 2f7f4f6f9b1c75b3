/*
 * Checks that an ACTION_TIMEZONE_CHANGED broadcast moves StepCache to the new local day when the
 * zone change crosses into another date, which empties its step count. The test stores 500 steps
 * for today in UTC and waits for the cache to hold them. It then switches the default zone, sends
 * the broadcast and polls until the cached day's timestamp changes.
 */
package com.melvetor.stepsapp.core.time

import android.content.Context
import android.content.Intent
import analytics2.StepCache
import com.melvetor.stepsapp.StepsApp
import com.melvetor.stepsapp.model.DayInterval
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import testing.TestHost
import java.util.Calendar
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class TimeReceiverTest {

    /**
     * Polls done for up to 10 seconds, running main-looper work between checks. On timeout it
     * returns silently and leaves the verdict to the asserts.
     */
    private fun waitFor(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10000
        while (!done() && System.currentTimeMillis() < deadline) { Thread.sleep(50); ShadowLooper.idleMainLooper() }
    }

    @Test
    fun timeZoneChangeIntoAnotherDateRollsTheCachedDayOver() {
        val zone = TimeZone.getDefault()
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("UTC"))
            val app = TestHost.startWithConsent()
            DayInterval.getToday().apply { steps = 500 }.save()
            StepCache.checkDayRollover(false)
            waitFor { StepCache.steps == 500 }
            assertEquals(500, StepCache.steps)

            // A zone whose date differs from the UTC date now: the app's "today" moves on.
            val utcHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
            // Calendar reads UTC here. Kiritimati is UTC+14, so from 10:00 UTC on it is already
            // the next date. Pago Pago is UTC−11, so before 10:00 UTC it is still the previous
            // date; for example, 03:00 UTC is 16:00 of the day before.
            TimeZone.setDefault(TimeZone.getTimeZone(if (utcHour >= 10) "Pacific/Kiritimati" else "Pacific/Pago_Pago"))
            val before = StepCache.today.timestamp
            app.sendBroadcast(Intent(Intent.ACTION_TIMEZONE_CHANGED))
            waitFor { StepCache.today.timestamp != before }
            assertNotEquals(before, StepCache.today.timestamp)
            assertEquals(DayInterval.getToday().timestamp, StepCache.today.timestamp)
            // The new day has no stored steps, so the cached count drops to 0.
            assertEquals(0, StepCache.steps)
        } finally {
            TimeZone.setDefault(zone)
        }
    }
}
