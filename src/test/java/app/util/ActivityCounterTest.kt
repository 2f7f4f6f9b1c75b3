/*
 * Checks that ActivityCounter, registered as lifecycle callbacks on the app, derives the
 * foreground state from activity starts and stops. It must report true after an activity is set up
 * and false after that activity is paused and stopped.
 */
package app.util

import android.app.Activity
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ActivityCounterTest {

    @Test
    fun foregroundFollowsStartedAndStoppedActivities() {
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(ActivityCounter())
        // setup runs create, start and resume, so the counter has seen one started activity.
        val controller = Robolectric.buildActivity(Activity::class.java).setup()
        assertTrue(ActivityCounter.isInForeground())
        controller.pause().stop()
        assertFalse(ActivityCounter.isInForeground())
    }
}
