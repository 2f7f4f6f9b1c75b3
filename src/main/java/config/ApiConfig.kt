package config

import android.app.ActivityThread
import app.prefs.PreferenceKeys
import com.melvetor.stepsapp.StepsApp
import com.melvetor.shared.api.UserTokenProvider

/**
 * Where the app's backend is and who calls it. The user token is the access token that
 * AccountManager keeps, read anew for each call; before the app's start (consent) made the
 * AccountManager, the token it stored (preference "AccountManager.token" of PreferenceKeys). The
 * base URL is the setting "api.baseUrl" (a system property, so that runs and tests point the app
 * at a server of their choice), else the backend's own address.
 */
class ApiConfig : UserTokenProvider {

    override fun getToken(): String? = StepsApp.getInstance()?.accountManager?.accessToken
        ?: ActivityThread.currentApplication()?.let { PreferenceKeys.appPrefs().getToken(it, null) }

    companion object {
        @JvmStatic
        fun current(): String = System.getProperty("api.baseUrl") ?: "https://api.pedometer.example"

        @JvmStatic
        fun baseUrl(): String = current()
    }
}
