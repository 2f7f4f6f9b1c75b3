package standin.server

import android.app.Application
import android.content.Context
import org.junit.After
import org.robolectric.RuntimeEnvironment

/** Starts the stand-in backend on a free port of 127.0.0.1 and points the app's API base URL at it. */
abstract class StandInServerTest {
    protected val server = StandInServer().start()
    protected val app: Application = RuntimeEnvironment.getApplication()

    init {
        System.setProperty("api.baseUrl", "http://127.0.0.1:${server.port}")
    }

    @After
    fun stopServer() {
        server.stop()
        System.clearProperty("api.baseUrl")
    }

    /** Makes [token] the app's access token, where ApiConfig reads it. */
    protected fun useToken(token: String?) =
        app.getSharedPreferences("AccountManager", Context.MODE_PRIVATE).edit().putString("AccountManager.token", token).commit()
}
