package testing

import android.content.Context
import android.content.pm.PackageManager
import android.hardware.Sensor
import android.hardware.SensorManager
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.work.Configuration
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.SynchronousExecutor
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import com.facebook.internal.FacebookInitProvider
import com.melvetor.stepsapp.StepsApp
import com.squareup.picasso.PicassoProvider
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.ShadowMediaPlayer

/** What a device gives the app and Robolectric does not by itself: WorkManager and the process lifecycle, which
 *  androidx.startup's InitializationProvider starts before the app's onCreate (Robolectric starts no providers; here
 *  work runs on the calling thread, in the app's default process, which Robolectric does not name), and
 *  playable sounds for MediaPlayer.create, Picasso's context and the Facebook SDK, which their providers give. */
object TestHost {
    fun init(app: Context) {
        val config = Configuration.Builder().setDefaultProcessName(app.packageName).setExecutor(SynchronousExecutor()).setTaskExecutor(SynchronousExecutor()).build()
        WorkManagerImpl.setDelegate(WorkManagerImpl(app, config, WorkManagerTaskExecutor(config.taskExecutor), true))
        // What ProcessLifecycleInitializer does (it refuses to run outside startup), on the owner as a new process has it:
        // it is a static singleton, which Robolectric keeps from one test to the next with the observers of the last app.
        val owner = ProcessLifecycleOwner.get()
        for ((field, value) in mapOf("registry" to LifecycleRegistry(owner), "startedCounter" to 0, "resumedCounter" to 0, "pauseSent" to true, "stopSent" to true)) {
            ProcessLifecycleOwner::class.java.getDeclaredField(field).apply { isAccessible = true }.set(owner, value)
        }
        ProcessLifecycleOwner::class.java.getMethod("init\$lifecycle_process_release", Context::class.java).invoke(null, app)
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo() }
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        Robolectric.setupContentProvider(FacebookInitProvider::class.java)
    }

    /** The app as it starts once privacy consent is stored: StepsApp.onCreate runs init(). */
    fun startWithConsent(): StepsApp {
        val app = RuntimeEnvironment.getApplication() as StepsApp
        app.getSharedPreferences("saturn_privacy", Context.MODE_PRIVATE).edit().putBoolean("agreed", true).commit()
        init(app)
        app.onCreate()
        return app
    }

    /** The device's step counter: the host's sensor manager gets one; the returned function sends it a total. */
    fun stepCounter(app: Context): (Float) -> Unit {
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_SENSOR_STEP_COUNTER, true)
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_SENSOR_STEP_DETECTOR, true)
        val sensors = shadowOf(app.getSystemService(Context.SENSOR_SERVICE) as SensorManager)
        val counter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER).also { sensors.addSensor(it) }
        return { total -> sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(counter, floatArrayOf(total)).build()) }
    }
}
