package standin.server

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.BatteryManager
import app.prefs.PreferenceKeys
import com.melvetor.stepsapp.StepsApp
import org.junit.After
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkCapabilities
import testing.TestHost
import java.util.concurrent.TimeUnit

/** Starts the stand-in backend on a free port of 127.0.0.1 and points the app's API base URL at it. */
abstract class StandInServerTest {
    protected val server = StandInServer().start()
    protected val app: Application = RuntimeEnvironment.getApplication()

    init {
        System.setProperty("api.baseUrl", "http://127.0.0.1:${server.port}")
    }

    private val activities = mutableListOf<ActivityController<*>>()

    /** Starts [type] as the system does; the test's end stops it, so the process lifecycle ends stopped. */
    protected fun <T : Activity> open(type: Class<T>): T = Robolectric.buildActivity(type).setup().also { activities += it }.get()

    @After
    fun stopServer() {
        activities.forEach { it.pause().stop() }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        server.stop()
        System.clearProperty("api.baseUrl")
    }

    /** Makes [token] the app's access token, where ApiConfig reads it. */
    protected fun useToken(token: String?) =
        app.getSharedPreferences("AccountManager", Context.MODE_PRIVATE).edit().putString("AccountManager.token", token).commit()

    /** The app's start once privacy consent is stored, for a user in a challenge region (AT, the default list):
     *  a charged battery and a network, then TestHost.startWithConsent (which starts the process lifecycle);
     *  [pushToken] null for a first start, before Firebase gave one. */
    protected fun startApp(pushToken: String? = "push-1"): StepsApp {
        PreferenceKeys.stringPrefs().setChallengesRegion(app, "AT")
        app.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 100).putExtra(BatteryManager.EXTRA_SCALE, 100))
        // A validated network, and the push token that Firebase gave on an earlier start.
        val network = app.getSystemService(ConnectivityManager::class.java)
        shadowOf(network).setNetworkCapabilities(network.activeNetwork, ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        })
        PreferenceKeys.appPrefs().setPushToken(app, pushToken)
        return TestHost.startWithConsent()
    }

    /** Runs the main looper until [done] holds (background calls answer on other threads). */
    protected fun waitFor(state: () -> Any? = { null }, done: () -> Boolean) {
        repeat(200) {
            if (done()) return
            ShadowLooper.idleMainLooper()
            Thread.sleep(50)
        }
        throw AssertionError("timed out: ${state()}")
    }
}
