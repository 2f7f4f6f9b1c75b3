package config

import android.app.ActivityThread
import android.content.Context
import com.melvetor.shared.api.UserTokenProvider

/**
 * Where the app's backend is and who calls it. The user token is the access token that
 * AccountManager keeps (preference "AccountManager.token" of PreferenceKeys), read anew for each
 * call. The base URL is the setting "api.baseUrl" (a system property, so that runs and tests point
 * the app at a server of their choice), else the backend's own address.
 */
class ApiConfig : UserTokenProvider {

    override fun getToken(): String? = ActivityThread.currentApplication()
        ?.getSharedPreferences("AccountManager", Context.MODE_PRIVATE)
        ?.getString("AccountManager.token", null)

    companion object {
        @JvmStatic
        fun current(): String = System.getProperty("api.baseUrl") ?: "https://api.pedometer.example"

        @JvmStatic
        fun baseUrl(): String = current()
    }
}
