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
        fun setWidgetWhite(context: Context, value: Boolean) {
            // Writes WidgetWhiteKey, the key isWidgetWhite reads.
            STORE.putBoolean(context, SettingKeys.WidgetWhiteKey, value)
        }

        @JvmStatic
        fun isWidgetWhite(context: Context, value: Boolean): Boolean = STORE.getBoolean(context, SettingKeys.WidgetWhiteKey, value)

        @JvmStatic
        fun getLastActivityReminderTime(context: Context, value: Long): Long = STORE.getLong(context, SettingKeys.ActivityReminderTimestampKey, value)
        @JvmStatic
        fun setLastActivityReminderTime(context: Context, value: Long) {
            STORE.putLong(context, SettingKeys.ActivityReminderTimestampKey, value)
        }
        @JvmStatic
        fun getUpgradeTeaserDueTime(context: Context, value: Long): Long = STORE.getLong(context, SettingKeys.DailyGoalUpgradeTeaserKey, value)
        @JvmStatic
        fun setUpgradeTeaserDueTime(context: Context, value: Long) {
            STORE.putLong(context, SettingKeys.DailyGoalUpgradeTeaserKey, value)
        }
        @JvmStatic
        fun getLastStepTime(context: Context, value: Long): Long = STORE.getLong(context, SettingKeys.LastStepTimestampKey, value)
        @JvmStatic
        fun setLastStepTime(context: Context, value: Long) {
            STORE.putLong(context, SettingKeys.LastStepTimestampKey, value)
        }

        /** Suffix key. */
        @JvmStatic
        fun isWeeklySummaryNotificationShown(context: Context, suffix: String, value: Boolean): Boolean = STORE.getBoolean(context, SettingKeys.ShowWeeklySummaryNotification(suffix), value)

        /** Suffix key. */
        @JvmStatic
        fun setWeeklySummaryNotificationShown(context: Context, suffix: String, value: Boolean) {
            // The key is rebuilt from suffix on every call. isWeeklySummaryNotificationShown sees
            // this value only when given the same suffix, because both build the key with the same
            // key(suffix).
            STORE.putBoolean(context, SettingKeys.ShowWeeklySummaryNotification(suffix), value)
        }

        /** Suffix key. */
        @JvmStatic
        fun isWeeklyProgressNotificationShown(context: Context, suffix: String, value: Boolean): Boolean = STORE.getBoolean(context, SettingKeys.ShowWeeklyProgressNotification(suffix), value)

        /** Suffix key. */
        @JvmStatic
        fun setWeeklyProgressNotificationShown(context: Context, suffix: String, value: Boolean) {
            // Pairs with isWeeklyProgressNotificationShown through the same key(suffix). The suffix
            // must match for the stored value to be read back.
            STORE.putBoolean(context, SettingKeys.ShowWeeklyProgressNotification(suffix), value)
        }

        /** Suffix key. */
        @JvmStatic
        fun isPromoAchievementShown(context: Context, suffix: String, value: Boolean): Boolean = STORE.getBoolean(context, SettingKeys.ShowPromoAchievement(suffix), value)

        /** Suffix key. */
        @JvmStatic
        fun setPromoAchievementShown(context: Context, suffix: String, value: Boolean) {
            // Pairs with isPromoAchievementShown through the same key(suffix).
            STORE.putBoolean(context, SettingKeys.ShowPromoAchievement(suffix), value)
        }

        /** Suffix key. */
        @JvmStatic
        fun isWeeklyProgressPopupShown(context: Context, suffix: String, value: Boolean): Boolean = STORE.getBoolean(context, SettingKeys.ShowWeeklyProgressPopup(suffix), value)

        /** Suffix key. */
        @JvmStatic
        fun setWeeklyProgressPopupShown(context: Context, suffix: String, value: Boolean) {
            // Pairs with isWeeklyProgressPopupShown through the same key(suffix).
            STORE.putBoolean(context, SettingKeys.ShowWeeklyProgressPopup(suffix), value)
        }

        /** Suffix key. */
        @JvmStatic
        fun isWeeklySummaryPopupShown(context: Context, suffix: String, value: Boolean): Boolean = STORE.getBoolean(context, SettingKeys.ShowWeeklySummaryPopup(suffix), value)

        /** Suffix key. */
        @JvmStatic
        fun setWeeklySummaryPopupShown(context: Context, suffix: String, value: Boolean) {
            // Pairs with isWeeklySummaryPopupShown through the same key(suffix).
            STORE.putBoolean(context, SettingKeys.ShowWeeklySummaryPopup(suffix), value)
        }
    }
}
