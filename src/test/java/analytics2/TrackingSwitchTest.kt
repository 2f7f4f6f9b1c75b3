/*
 * Checks that pausing tracking stops step counting. It starts the app, gets a function that feeds
 * step counter totals, and starts CoreService with "START". It then feeds totals around a pause
 * and a resume and waits up to 30 seconds for today's steps.
 */
package analytics2

import android.content.Intent
import com.melvetor.stepsapp.StepsApp
import com.melvetor.stepsapp.core.CoreService
import com.melvetor.stepsapp.model.DayInterval
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import testing.TestHost

@RunWith(RobolectricTestRunner::class)
class TrackingSwitchTest {

    @Test
    fun pauseStopsCountingAndResumeCountsAgain() {
        val app = TestHost.startWithConsent()
        val total = TestHost.stepCounter(app)
        Robolectric.buildService(CoreService::class.java, Intent(app, CoreService::class.java).setAction("START")).create().startCommand(0, 1)

        // Totals are cumulative: 500 is the base, the rise to 540 happens while paused, and only
        // the rise from 540 to 550 counts.
        total(500f)
        TrackingSwitch.setPaused(app, true)
        total(540f)
        TrackingSwitch.setPaused(app, false)
        total(550f)
        val deadline = System.currentTimeMillis() + 30000
        while (DayInterval.getToday().steps < 10 && System.currentTimeMillis() < deadline) Thread.sleep(50)
        Thread.sleep(300)
        // The extra 300 ms lets a late update show up, so a count above 10 would fail here.
        assertEquals(10, DayInterval.getToday().steps)
    }
}
