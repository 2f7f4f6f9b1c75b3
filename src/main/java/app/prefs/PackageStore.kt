/*
 * Stores two booleans and one long through STORE as static companion methods. Each setter writes
 * the SettingKeys entry its matching getter reads, and each getter's value argument is the
 * fallback for an unset key.
 */
package app.prefs

import android.content.Context
import app.prefs.PreferenceKeys.PreferenceKey as SettingKeys

class PackageStore : PrefsBase() {
    companion object Access {
        /**
         * The sync-enabled pair is keyed on TrialTrackedKey, which both this setter and
         * isSyncEnabled use.
         */
        @JvmStatic
        fun setSyncEnabled(context: Context, value: Boolean) {
            STORE.putBoolean(context, SettingKeys.TrialTrackedKey, value)
        }

        @JvmStatic
        fun isSyncEnabled(context: Context, value: Boolean): Boolean = STORE.getBoolean(context, SettingKeys.TrialTrackedKey, value)
        @JvmStatic
        fun setSyncWifiOnly(context: Context, value: Boolean) {
            // Writes TrialToPaidTrackedKey, the key isSyncWifiOnly reads back with the caller's
            // fallback.
            STORE.putBoolean(context, SettingKeys.TrialToPaidTrackedKey, value)
        }
                /**
                 * getSyncInterval and setSyncInterval share GracePeriodExpiresKey, and the Long
                 * passes through unchanged with no conversion or bounds check.
                 */
                @JvmStatic
        fun getSyncInterval(context: Context, value: Long): Long = STORE.getLong(context, SettingKeys.GracePeriodExpiresKey, value)
        @JvmStatic
        fun setSyncInterval(context: Context, value: Long) {
            STORE.putLong(context, SettingKeys.GracePeriodExpiresKey, value)
        }

        @JvmStatic
        fun isSyncWifiOnly(context: Context, value: Boolean): Boolean = STORE.getBoolean(context, SettingKeys.TrialToPaidTrackedKey, value)
    }
}
