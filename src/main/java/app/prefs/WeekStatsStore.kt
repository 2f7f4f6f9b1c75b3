package app.prefs

import android.content.Context
import app.prefs.PreferenceKeys.PreferenceKey as SettingKeys

class WeekStatsStore : PrefsBase() {
    /**
     * Each get/set or is/set pair shares one key. Getters return their value argument when the key
     * is unset.
     */
    companion object Access {
        @JvmStatic
        fun setNotifyEnabled(context: Context, value: Boolean) {
            // Writes WidgetWhiteKey, the key isNotifyEnabled reads.
            STORE.putBoolean(context, SettingKeys.WidgetWhiteKey, value)
        }

        @JvmStatic
        fun isNotifyEnabled(context: Context, value: Boolean): Boolean = STORE.getBoolean(context, SettingKeys.WidgetWhiteKey, value)

        @JvmStatic
        fun getNotifyDelay(context: Context, value: Long): Long = STORE.getLong(context, SettingKeys.ActivityReminderTimestampKey, value)
        @JvmStatic
        fun setNotifyDelay(context: Context, value: Long) {
            STORE.putLong(context, SettingKeys.ActivityReminderTimestampKey, value)
        }
        @JvmStatic
        fun getNotifyWindow(context: Context, value: Long): Long = STORE.getLong(context, SettingKeys.DailyGoalUpgradeTeaserKey, value)
        @JvmStatic
        fun setNotifyWindow(context: Context, value: Long) {
            STORE.putLong(context, SettingKeys.DailyGoalUpgradeTeaserKey, value)
        }
        @JvmStatic
        fun getNotifyRepeat(context: Context, value: Long): Long = STORE.getLong(context, SettingKeys.LastStepTimestampKey, value)
        @JvmStatic
        fun setNotifyRepeat(context: Context, value: Long) {
            STORE.putLong(context, SettingKeys.LastStepTimestampKey, value)
        }

        /** Suffix key. */
        @JvmStatic
        fun isNotifyChannelA(context: Context, suffix: String, value: Boolean): Boolean = STORE.getBoolean(context, SettingKeys.ShowWeeklySummaryNotification(suffix), value)

        /** Suffix key. */
        @JvmStatic
        fun setNotifyChannelA(context: Context, suffix: String, value: Boolean) {
            // The key is rebuilt from suffix on every call. isNotifyChannelA sees this value only
            // when given the same suffix, because both build the key with the same key(suffix).
            STORE.putBoolean(context, SettingKeys.ShowWeeklySummaryNotification(suffix), value)
        }

        /** Suffix key. */
        @JvmStatic
        fun isNotifyChannelB(context: Context, suffix: String, value: Boolean): Boolean = STORE.getBoolean(context, SettingKeys.ShowWeeklyProgressNotification(suffix), value)

        /** Suffix key. */
        @JvmStatic
        fun setNotifyChannelB(context: Context, suffix: String, value: Boolean) {
            // Pairs with isNotifyChannelB through the same key(suffix). The suffix must match for
            // the stored value to be read back.
            STORE.putBoolean(context, SettingKeys.ShowWeeklyProgressNotification(suffix), value)
        }

        /** Suffix key. */
        @JvmStatic
        fun isNotifyChannelC(context: Context, suffix: String, value: Boolean): Boolean = STORE.getBoolean(context, SettingKeys.ShowPromoAchievement(suffix), value)

        /** Suffix key. */
        @JvmStatic
        fun setNotifyChannelC(context: Context, suffix: String, value: Boolean) {
            // Pairs with isNotifyChannelC through the same key(suffix).
            STORE.putBoolean(context, SettingKeys.ShowPromoAchievement(suffix), value)
        }

        /** Suffix key. */
        @JvmStatic
        fun isNotifyChannelD(context: Context, suffix: String, value: Boolean): Boolean = STORE.getBoolean(context, SettingKeys.ShowWeeklyProgressPopup(suffix), value)

        /** Suffix key. */
        @JvmStatic
        fun setNotifyChannelD(context: Context, suffix: String, value: Boolean) {
            // Pairs with isNotifyChannelD through the same key(suffix).
            STORE.putBoolean(context, SettingKeys.ShowWeeklyProgressPopup(suffix), value)
        }

        /** Suffix key. */
        @JvmStatic
        fun isNotifyChannelE(context: Context, suffix: String, value: Boolean): Boolean = STORE.getBoolean(context, SettingKeys.ShowWeeklySummaryPopup(suffix), value)

        /** Suffix key. */
        @JvmStatic
        fun setNotifyChannelE(context: Context, suffix: String, value: Boolean) {
            // Pairs with isNotifyChannelE through the same key(suffix).
            STORE.putBoolean(context, SettingKeys.ShowWeeklySummaryPopup(suffix), value)
        }
    }
}
