/*
 * Runs MotivationAlarmReceiver.onReceive with the intent that its own pending intent carries.
 * First the remote retention flag is absent, and no notification 11 appears. Then the flag is
 * forced on, and the keep-it-up title and last-visit text are posted. The flag is set through
 * reflection on the private defaults map of FeatureFlags' remote config, so no fetch is made.
 */
package com.melvetor.stepsapp.notifications

import android.app.NotificationManager
import android.content.Context
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.melvetor.stepsapp.R
import com.melvetor.stepsapp.StepsApp
import com.melvetor.stepsapp.model.DayInterval
import app.util.FeatureFlags
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testing.TestHost

@RunWith(RobolectricTestRunner::class)
class MotivationAlarmReceiverTest {

    @Test
    fun motivationAlarmPostsTheWeeksVerdictWhenRetentionIsOn() {
        val app = TestHost.startWithConsent()
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        // The intent saved inside the receiver's PendingIntent, so the test delivers exactly what
        // the alarm would.
        val alarm = shadowOf(MotivationAlarmReceiver.getPendingIntent(app)).savedIntent
        // Off by default: the remote flag is not in the defaults.
        MotivationAlarmReceiver().onReceive(app, alarm)
        assertNull(notifications.getNotification(11))

        // The value a remote-config fetch would bring.
        @Suppress("UNCHECKED_CAST")
        (FirebaseRemoteConfig::class.java.getDeclaredField("defaults").apply { isAccessible = true }
            .get(FeatureFlags.getRemoteConfig()) as MutableMap<String, String>)["android_app_retention_enabled"] = "true"
        // A week with no steps gets the keep-it-up wording.
        MotivationAlarmReceiver().onReceive(app, alarm)
        // With no steps this week, the title is the keep-it-up string plus a flexed-biceps emoji,
        // and the text is the last-visit string plus a pointing-hand emoji.
        val n = shadowOf(notifications.getNotification(11))
        assertEquals(app.getString(R.string.history_motivation_keepitup) + " 💪", n.contentTitle.toString())
        assertEquals(app.getString(R.string.retention_notification_last_visit_motivation) + " 👈", n.contentText.toString())
    }
}
