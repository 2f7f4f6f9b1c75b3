package app.util

import com.melvetor.shared.util.AppVersionProvider

class AppVersionProviderImpl : AppVersionProvider {
    /**
     * Platform is always "Android". Name and build are read from AppInfo on each call.
     */
    override fun getVersion(): AppInfo {
        val version = AppInfo
        return AppInfo(platform = "Android", versionName = version.versionName, build = version.buildNumber)
    }
}
