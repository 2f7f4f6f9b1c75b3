package app.prefs

import android.content.Context
import app.prefs.PreferenceKeys.PreferenceKey.BatteryNotificationShownKey
import app.prefs.PreferenceKeys.PreferenceKey.IgnoreBatteryOptimisationKey

class BoolPrefs : PrefsBase() {

    /**
     * Both flags are Booleans at fixed keys. Each getter yields de until its setter is first
     * called. After that, the stored value is returned even when it is false.
     */
    companion object BoolAccess {
        /**
         * BoolAccess for the 'BatteryNotificationShown' preference
         */
        @JvmStatic
        fun getBatteryNotificationShown(c: Context, de: Boolean): Boolean = getBoolean(c, BatteryNotificationShownKey, de)

        /**
         * BoolAccess for the 'IgnoreBatteryOptimisation' preference
         */
        @JvmStatic
        fun getIgnoreBatteryOptimisation(c: Context, de: Boolean): Boolean = getBoolean(c, IgnoreBatteryOptimisationKey, de)

        /**
         * Pref setter for the [BatteryNotificationShownKey] preference
         *
         * @param c A context reference
         * @param v Value
         */
        @JvmStatic
        fun setBatteryNotificationShown(c: Context, v: Boolean) = putBoolean(c, BatteryNotificationShownKey, v)

        /**
         * Pref setter for the [IgnoreBatteryOptimisationKey] preference
         *
         * @param c A context reference
         * @param v Value
         */
        @JvmStatic
        fun setIgnoreBatteryOptimisation(c: Context, v: Boolean) = putBoolean(c, IgnoreBatteryOptimisationKey, v)
    }
}
