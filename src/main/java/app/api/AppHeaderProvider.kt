/*
 * Supplies the default headers ApiClient adds to every request: a client version string and the
 * preferred languages.
 */
package app.api

import android.os.Build
import android.os.LocaleList
import com.melvetor.shared.api.DefaultHttpHeaderProvider
import com.melvetor.shared.util.AppVersionProvider
import java.util.Locale

class AppHeaderProvider(
    private val appVersionProvider: AppVersionProvider
) : DefaultHttpHeaderProvider {

    override fun getHeaders() = mutableMapOf<String, String>().also {
        val version = appVersionProvider.getVersion()

        // E.g. versionName 1.2.0, buildNumber 45, flavor prod gives 1.2.0-45-prod.
        it["X_CLIENT_VERSION"] = "${version.versionName}-${version.buildNumber}-${version.flavor}"
        // From API 24 every preferred locale is sent as comma-separated tags; older devices send
        // only the default language code.
        it["Accept-Language"] = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList.getDefault().toLanguageTags()
        } else {
            Locale.getDefault().language
        }
    }.toMap()
}
