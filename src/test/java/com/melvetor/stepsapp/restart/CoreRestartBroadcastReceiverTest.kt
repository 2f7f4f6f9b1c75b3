/*
 * Feeds intents straight into CoreRestartBroadcastReceiver and checks when it starts CoreService:
 * on boot only once activity recognition is granted, on its own daily alarm, and on the alarm a
 * crash schedules. Alarms are read from the shadow AlarmManager, and the intents saved in their
 * PendingIntents are handed back to a fresh receiver. The action each scheduler sets must
 * therefore be one that onReceive handles.
 */
package com.melvetor.stepsapp.restart

import android.Manifest
import android.app.AlarmManager
import android.content.Intent
import com.melvetor.stepsapp.core.CoreService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testing.TestHost

@RunWith(RobolectricTestRunner::class)
class CoreRestartBroadcastReceiverTest {

    @Test
    fun bootStartsCountingOnlyWithActivityRecognition() {
        val app = RuntimeEnvironment.getApplication()
        val boot = Intent(Intent.ACTION_BOOT_COMPLETED)
        CoreRestartBroadcastReceiver().onReceive(app, boot)
        // Without the permission, the boot broadcast starts no service.
        assertNull(shadowOf(app).nextStartedService)

        shadowOf(app).grantPermissions(Manifest.permission.ACTIVITY_RECOGNITION)
        CoreRestartBroadcastReceiver().onReceive(app, boot)
        assertEquals(CoreService::class.java.name, shadowOf(app).nextStartedService.component!!.className)

        // The daily restart alarm comes back to this receiver under the action it handles.
        CoreRestartBroadcastReceiver.scheduleRestartAlarm(app)
        val alarm = shadowOf(app.getSystemService(AlarmManager::class.java)).nextScheduledAlarm!!
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval)
        CoreRestartBroadcastReceiver().onReceive(app, shadowOf(alarm.operation).savedIntent)
        assertEquals(CoreService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
    }

    @Test
    fun aCrashSchedulesTheRestartThatStartsCountingAgain() {
        val app = TestHost.startWithConsent()
        shadowOf(app).grantPermissions(Manifest.permission.ACTIVITY_RECOGNITION)
        // Services started while the app came up are cleared, so the start checked below comes
        // from the receiver.
        shadowOf(app).clearStartedServices()
        // The error thrown on a separate thread goes uncaught and reaches the default
        // uncaught-exception handler; join waits until that has run.
        Thread { error("crash") }.apply { start(); join() }

        val crash = shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms
            .map { shadowOf(it.operation).savedIntent }.single { it.action!!.endsWith("CRASH") }
        CoreRestartBroadcastReceiver().onReceive(app, crash)
        assertEquals(CoreService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
    }
}
