/*
 * Keeps three boolean settings (crash logs, personalized ads and statistics) as static getter and
 * setter pairs on the companion, so Java callers need no instance. Each pair reads and writes one
 * SettingKeys entry through the shared STORE.
 */
package app.prefs

import android.content.Context
import app.prefs.PreferenceKeys.PreferenceKey as SettingKeys

class AppStore : PrefsBase() {
    companion object Access {
/**
 * The value argument goes to STORE as the fallback, so each caller picks the default for an unset
 * key.
 */
@JvmStatic
fun isCrashLogsEnabled(context: Context, value: Boolean): Boolean = STORE.getBoolean(context, SettingKeys.CrashLogsKey, value)

        @JvmStatic
        fun setCrashLogsEnabled(context: Context, value: Boolean) {
            STORE.putBoolean(context, SettingKeys.CrashLogsKey, value)
        }

@JvmStatic
fun isPersonalizedAdsEnabled(context: Context, value: Boolean): Boolean = STORE.getBoolean(context, SettingKeys.PersonalizedAdsKey, value)

        @JvmStatic
        fun setPersonalizedAdsEnabled(context: Context, value: Boolean) {
            STORE.putBoolean(context, SettingKeys.PersonalizedAdsKey, value)
        }

@JvmStatic
fun isStatisticsEnabled(context: Context, value: Boolean): Boolean = STORE.getBoolean(context, SettingKeys.StatisticsKey, value)

        @JvmStatic
        fun setStatisticsEnabled(context: Context, value: Boolean) {
            STORE.putBoolean(context, SettingKeys.StatisticsKey, value)
        }
    }
}
