/*
 * Holds device-level flags for wake lock, pause state and pause-button visibility, plus a pause
 * timestamp, as static companion getters and setters over STORE. Each getter reads the SettingKeys
 * entry its setter writes and takes the caller's fallback. Nothing here ties the timestamp to the
 * paused flag, so either can change without the other.
 */
package app.prefs

import android.content.Context
import app.prefs.PreferenceKeys.PreferenceKey as SettingKeys

class DeviceProfile : PrefsBase() {
    companion object Access {
        /** Wake lock. */
        @JvmStatic
        fun isWakeLockEnabled(context: Context, value: Boolean): Boolean = STORE.getBoolean(context, SettingKeys.WakeLockEnabledKey, value)

        /** Wake lock. */
        @JvmStatic
        fun setWakeLockEnabled(context: Context, value: Boolean) {
            // isWakeLockEnabled reads this key back.
            STORE.putBoolean(context, SettingKeys.WakeLockEnabledKey, value)
        }

        /**
         * isPaused and setPaused share PauseEnabledKey, so a read before any write yields the
         * value passed in.
         */
        @JvmStatic
        fun isPaused(context: Context, value: Boolean): Boolean = STORE.getBoolean(context, SettingKeys.PauseEnabledKey, value)
        @JvmStatic
        fun setPaused(context: Context, value: Boolean) {
            STORE.putBoolean(context, SettingKeys.PauseEnabledKey, value)
        }
        @JvmStatic
        fun isPauseButtonShown(context: Context, value: Boolean): Boolean = STORE.getBoolean(context, SettingKeys.ShowPauseButtonEnabledKey, value)
        @JvmStatic
        fun setPauseButtonShown(context: Context, value: Boolean) {
            STORE.putBoolean(context, SettingKeys.ShowPauseButtonEnabledKey, value)
        }
        /**
         * The timestamp is stored as the raw Long given, with no unit conversion or range check
         * here.
         */
        @JvmStatic
        fun getPauseTimestamp(context: Context, value: Long): Long = STORE.getLong(context, SettingKeys.PauseTimestampKey, value)
        @JvmStatic
        fun setPauseTimestamp(context: Context, value: Long) {
            STORE.putLong(context, SettingKeys.PauseTimestampKey, value)
        }
    }
}
