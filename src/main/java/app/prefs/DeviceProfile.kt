package app.prefs

import android.content.Context
import app.prefs.PreferenceKeys.PreferenceKey as SettingKeys

class DeviceProfile : PrefsBase() {
    /**
     * Each is/set pair shares one key. Each getter returns its value argument when the key is
     * unset.
     */
    companion object Access {
        /** Wake lock. */
        @JvmStatic
        fun isPlaybackA(context: Context, value: Boolean): Boolean = STORE.getBoolean(context, SettingKeys.WakeLockEnabledKey, value)

        /** Wake lock. */
        @JvmStatic
        fun setPlaybackA(context: Context, value: Boolean) {
            // isPlaybackA reads this key back.
            STORE.putBoolean(context, SettingKeys.WakeLockEnabledKey, value)
        }

        @JvmStatic
        fun isPlaybackB(context: Context, value: Boolean): Boolean = STORE.getBoolean(context, SettingKeys.PauseEnabledKey, value)
        @JvmStatic
        fun setPlaybackB(context: Context, value: Boolean) {
            STORE.putBoolean(context, SettingKeys.PauseEnabledKey, value)
        }
        @JvmStatic
        fun isPlaybackC(context: Context, value: Boolean): Boolean = STORE.getBoolean(context, SettingKeys.ShowPauseButtonEnabledKey, value)
        @JvmStatic
        fun setPlaybackC(context: Context, value: Boolean) {
            STORE.putBoolean(context, SettingKeys.ShowPauseButtonEnabledKey, value)
        }
        @JvmStatic
        fun getPlaybackPosition(context: Context, value: Long): Long = STORE.getLong(context, SettingKeys.PauseTimestampKey, value)
        @JvmStatic
        fun setPlaybackPosition(context: Context, value: Long) {
            STORE.putLong(context, SettingKeys.PauseTimestampKey, value)
        }
    }
}
