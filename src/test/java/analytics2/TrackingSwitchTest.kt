package analytics2

import android.content.Context
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorManager
import android.content.pm.PackageManager
import com.melvetor.stepsapp.StepsApp
import com.melvetor.stepsapp.core.CoreService
import com.melvetor.stepsapp.model.DayInterval
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor
import testing.TestHost

@RunWith(RobolectricTestRunner::class)
class TrackingSwitchTest {

    @Test
    fun pauseStopsCountingAndResumeCountsAgain() {
        val app = TestHost.startWithConsent()
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_SENSOR_STEP_COUNTER, true)
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_SENSOR_STEP_DETECTOR, true)
        val sensors = shadowOf(app.getSystemService(Context.SENSOR_SERVICE) as SensorManager)
        val counter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER).also { sensors.addSensor(it) }
        Robolectric.buildService(CoreService::class.java, Intent(app, CoreService::class.java).setAction("START")).create().startCommand(0, 1)
        fun total(steps: Float) = sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(counter, floatArrayOf(steps)).build())

        total(500f)
        TrackingSwitch.setTrackingEnabled(app, true)
        total(540f)
        TrackingSwitch.setTrackingEnabled(app, false)
        total(550f)
        val deadline = System.currentTimeMillis() + 30000
        while (DayInterval.getToday().steps < 10 && System.currentTimeMillis() < deadline) Thread.sleep(50)
        Thread.sleep(300)
        assertEquals(10, DayInterval.getToday().steps)
    }
}
