package com.melvetor.stepsapp.core

import android.Manifest
import android.app.Notification
import android.view.View
import android.widget.TextView
import app.prefs.PreferenceKeys
import app.service.BaseService
import app.util.DateUtil
import com.melvetor.stepsapp.R
import com.melvetor.stepsapp.StepsApp
import com.melvetor.stepsapp.model.DayInterval
import com.melvetor.stepsapp.model.HourInterval
import com.melvetor.stepsapp.model.MonthInterval
import com.melvetor.stepsapp.steps.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import testing.TestHost

@RunWith(RobolectricTestRunner::class)
class CoreServiceTest {

    @Test
    fun stepSensorEventsAreCountedStoredAndShown() {
        val app = TestHost.startWithConsent()
        val total = TestHost.stepCounter(app)
        shadowOf(app).grantPermissions(Manifest.permission.ACTIVITY_RECOGNITION)

        // The main screen starts the service as the app does. Its first chart pass (ANIMATION_DURATION + 200 ms after
        // the first refresh) holds live refreshes back until it has run, as on a device.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS)
        val start = generateSequence { shadowOf(app).nextStartedService }.first { it.component?.className == CoreService::class.java.name }
        Robolectric.buildService(CoreService::class.java, start).create().startCommand(0, 1)

        // The first total is the baseline; the next one adds 25 steps.
        total(1000f)
        total(1025f)
        val deadline = System.currentTimeMillis() + 30000
        while (DayInterval.getToday().steps < 25 && System.currentTimeMillis() < deadline) Thread.sleep(50)
        repeat(5) { Thread.sleep(100); ShadowLooper.idleMainLooper() }
        ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS)

        assertEquals(25, DayInterval.getToday().steps)
        val minute = DateUtil.currentMinuteUtc() * 1000
        assertEquals(25, HourInterval.getIntervalOrCreateNew(DateUtil.truncateTo(DateUtil.Granularity.HOUR, minute)).steps)
        assertEquals(25, MonthInterval.getIntervalOrCreateNew(DateUtil.truncateTo(DateUtil.Granularity.MONTH, minute)).steps)
        val ongoing = shadowOf(app.getSystemService(android.app.NotificationManager::class.java)).getNotification(666)
        assertEquals("25", ongoing.contentView.apply(app, null).findViewById<TextView>(R.id.nStepsTxt).text.toString())
        assertEquals(Notification.FLAG_ONGOING_EVENT, ongoing.flags and Notification.FLAG_ONGOING_EVENT)
        // The open main screen took the "step-count-update" broadcast: today's view shows the new count.
        assertEquals("25", main.findViewById<View>(R.id.dailyViewOne).findViewById<TextView>(R.id.currentStepCountTxt).text.toString())
    }

    @Test
    fun aStopForAServiceThatNeverStartedStopsIt() {
        // A stop reaching a service that had not started yet left it running in the foreground with its notification.
        val app = TestHost.startWithConsent()
        // The service was running when the app's process ended, so the stored state still says started.
        PreferenceKeys.privacyStore().setCoreServiceState(app, BaseService.ServiceState.STARTED.name)
        CoreService.stopService(app)
        val stop = generateSequence { shadowOf(app).nextStartedService }.first { it.action == BaseService.ServiceAction.STOP.name }
        val service = Robolectric.buildService(CoreService::class.java, stop).create().startCommand(0, 1).get()
        assertTrue("service still running", shadowOf(service).isStoppedBySelf)
        assertTrue("still in the foreground", shadowOf(service).isForegroundStopped)
    }
}
