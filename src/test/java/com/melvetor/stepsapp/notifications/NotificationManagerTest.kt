/*
 * Checks the app's day-progress notifications against a 5000-step goal. Reaching half the goal
 * posts one text, and reaching the goal replaces it. A later update on the same day posts nothing,
 * even after all notifications were cancelled. With the steps type disabled, the next day's goal
 * notice is suppressed; once it is enabled again, the notice comes through.
 */
package com.melvetor.stepsapp.notifications

import android.app.Notification
import app.util.DateUtil
import com.melvetor.stepsapp.account.LocalUserStore
import com.melvetor.stepsapp.model.DayInterval
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NotificationManagerTest {

    @Test
    fun goalReachedIsPostedOncePerDay() {
        val app = RuntimeEnvironment.getApplication()
        val system = app.getSystemService(android.app.NotificationManager::class.java)
        val shown = shadowOf(system)
        LocalUserStore.get(app).apply { stepsPerDay = 5000 }.also { LocalUserStore.save(app, it) }
        val today = DateUtil.startOfTodayUtc()

        NotificationManager.notifyDayProgress(app, DayInterval(today, 3000))
        // 3000 of 5000 is past half, so the half-goal text shows.
        assertEquals(listOf("Half of your daily Steps goal is done."), texts(shown.allNotifications))
        NotificationManager.notifyDayProgress(app, DayInterval(today, 6000))
        // 6000 meets the goal, and only one notification stays posted, carrying the goal text.
        assertEquals(listOf("You reached your daily Steps goal!"), texts(shown.allNotifications))
        system.cancelAll()
        // After cancelAll, 7000 steps on the same day post nothing, so the record of the day's
        // notice does not depend on the notification still being posted.
        NotificationManager.notifyDayProgress(app, DayInterval(today, 7000))
        assertEquals(0, shown.allNotifications.size)

        NotificationManager.setEnabled(app, NotificationManager.NotificationType.steps, false)
        // This is the next day, so the once-per-day record does not block the notice; only the
        // disabled type does.
        NotificationManager.notifyDayProgress(app, DayInterval(today + DayInterval.DAY_INTERVAL, 6000))
        assertEquals(0, shown.allNotifications.size)
        NotificationManager.setEnabled(app, NotificationManager.NotificationType.steps, true)
        NotificationManager.notifyDayProgress(app, DayInterval(today + DayInterval.DAY_INTERVAL, 6000))
        assertEquals(1, shown.allNotifications.size)
    }

    /**
     * Reads the main text from each notification's EXTRA_TEXT extra.
     */
    private fun texts(all: List<Notification>) = all.map { it.extras.getCharSequence(Notification.EXTRA_TEXT).toString() }
}
