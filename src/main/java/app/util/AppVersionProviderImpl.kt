/*
 * Reports the running app's version to shared code as an AppVersion with platform "Android" and
 * the version name and build number from AppInfo.
 */
package app.util

import app.encoding.AppVersion
import com.melvetor.shared.util.AppVersionProvider

class AppVersionProviderImpl : AppVersionProvider {
    override fun getVersion(): AppVersion {
        val version = AppInfo
        return AppVersion(platform = "Android", versionName = version.versionName, build = version.buildNumber)
    }
}
