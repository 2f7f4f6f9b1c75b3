package app.prefs

import android.content.Context
import app.prefs.PreferenceKeys.PreferenceKey.ActivityReminderNotificationEnabledKey
import app.prefs.PreferenceKeys.PreferenceKey.CaloriesAlmostGoalNotificationShown as CaloriesAlmostGoalNotificationShownKey
import app.prefs.PreferenceKeys.PreferenceKey.CaloriesGoalNotificationShown as CaloriesGoalNotificationShownKey
import app.prefs.PreferenceKeys.PreferenceKey.CaloriesNotificationEnabledKey
import app.prefs.PreferenceKeys.PreferenceKey.DistanceAlmostGoalNotificationShown as DistanceAlmostGoalNotificationShownKey
import app.prefs.PreferenceKeys.PreferenceKey.DistanceGoalNotificationShown as DistanceGoalNotificationShownKey
import app.prefs.PreferenceKeys.PreferenceKey.DistanceNotificationEnabledKey
import app.prefs.PreferenceKeys.PreferenceKey.DurationAlmostGoalNotificationShown as DurationAlmostGoalNotificationShownKey
import app.prefs.PreferenceKeys.PreferenceKey.DurationGoalNotificationShown as DurationGoalNotificationShownKey
import app.prefs.PreferenceKeys.PreferenceKey.DurationNotificationEnabledKey
import app.prefs.PreferenceKeys.PreferenceKey.GoalProgressNotificationEnabledKey
import app.prefs.PreferenceKeys.PreferenceKey.NewsUpdatesNotificationEnabledKey
import app.prefs.PreferenceKeys.PreferenceKey.StepsAlmostGoalNotificationShown as StepsAlmostGoalNotificationShownKey
import app.prefs.PreferenceKeys.PreferenceKey.StepsAlmostHalfGoalNotificationShown as StepsAlmostHalfGoalNotificationShownKey
import app.prefs.PreferenceKeys.PreferenceKey.StepsGoalNotificationShown as StepsGoalNotificationShownKey
import app.prefs.PreferenceKeys.PreferenceKey.StepsNotificationEnabledKey
import app.prefs.PreferenceKeys.PreferenceKey.WeeklyProgressNotificationEnabledKey
import app.prefs.PreferenceKeys.PreferenceKey.WeeklyReportNotificationEnabledKey

/**
 * Notification preferences, partly via composite key
 */
class FlagPrefs : PrefsBase() {

    /**
     * Two kinds of keys meet here, and every one of them stores a Boolean. The NotificationEnabled
     * keys are fixed objects, so there is one value per kind of notification. The
     * GoalNotificationShown keys are built from the prefix argument, so their stored value belongs
     * to whatever key that prefix produces. A getter must therefore be given the same prefix its
     * setter used. For a prefix that was never written, the getter returns de. Steps carries three
     * shown flags: AlmostHalfGoal, AlmostGoal and Goal. Distance, Duration and Calories carry two
     * each: AlmostGoal and Goal. A getter returns de only while its key is absent, so once false
     * is stored, false is returned. Each setter is a separate apply(). Marking several flags in a
     * row therefore produces independent writes that reach disk asynchronously. A failed write is
     * not reported to the caller.
     */
    companion object FlagAccess {
        /**
         * Pref setter for the [DurationGoalNotificationShownKey] preference
         *
         * @param c A context reference
         * @param prefix The key's prefix
         * @param v Value
         */
        @JvmStatic
        fun setDurationGoalNotificationShown(c: Context, prefix: String, v: Boolean) =
            putBoolean(c, DurationGoalNotificationShownKey(prefix), v)

        /**
         * Pref setter for the [DurationNotificationEnabledKey] preference
         *
         * @param c A context reference
         * @param v Value
         */
        @JvmStatic
        fun setDurationNotificationEnabled(c: Context, v: Boolean) = putBoolean(c, DurationNotificationEnabledKey, v)

        /**
         * Pref setter for the [GoalProgressNotificationEnabledKey] preference
         *
         * @param c A context reference
         * @param v Value
         */
        @JvmStatic
        fun setGoalProgressNotificationEnabled(c: Context, v: Boolean) = putBoolean(c, GoalProgressNotificationEnabledKey, v)

        /**
         * Pref setter for the [NewsUpdatesNotificationEnabledKey] preference
         *
         * @param c A context reference
         * @param v Value
         */
        @JvmStatic
        fun setNewsUpdatesNotificationEnabled(c: Context, v: Boolean) = putBoolean(c, NewsUpdatesNotificationEnabledKey, v)

        /**
         * Pref setter for the [StepsAlmostGoalNotificationShownKey] preference
         *
         * @param c A context reference
         * @param prefix The key's prefix
         * @param v Value
         */
        @JvmStatic
        fun setStepsAlmostGoalNotificationShown(c: Context, prefix: String, v: Boolean) =
            putBoolean(c, StepsAlmostGoalNotificationShownKey(prefix), v)

        /**
         * Pref setter for the [StepsAlmostHalfGoalNotificationShownKey] preference
         *
         * @param c A context reference
         * @param prefix The key's prefix
         * @param v Value
         */
        @JvmStatic
        fun setStepsAlmostHalfGoalNotificationShown(c: Context, prefix: String, v: Boolean) =
            putBoolean(c, StepsAlmostHalfGoalNotificationShownKey(prefix), v)

        /**
         * Pref setter for the [StepsGoalNotificationShownKey] preference
         *
         * @param c A context reference
         * @param prefix The key's prefix
         * @param v Value
         */
        @JvmStatic
        fun setStepsGoalNotificationShown(c: Context, prefix: String, v: Boolean) =
            putBoolean(c, StepsGoalNotificationShownKey(prefix), v)

        /**
         * Pref setter for the [StepsNotificationEnabledKey] preference
         *
         * @param c A context reference
         * @param v Value
         */
        @JvmStatic
        fun setStepsNotificationEnabled(c: Context, v: Boolean) = putBoolean(c, StepsNotificationEnabledKey, v)

        /**
         * Pref setter for the [WeeklyProgressNotificationEnabledKey] preference
         *
         * @param c A context reference
         * @param v Value
         */
        @JvmStatic
        fun setWeeklyProgressNotificationEnabled(c: Context, v: Boolean) = putBoolean(c, WeeklyProgressNotificationEnabledKey, v)

        /**
         * FlagPref setter for the [WeeklyReportNotificationEnabledKey] preference
         *
         * @param c A context reference
         * @param v Value
         */
        @JvmStatic
        fun setWeeklyReportNotificationEnabled(c: Context, v: Boolean) = putBoolean(c, WeeklyReportNotificationEnabledKey, v)

        /**
         * ActivityReminderNotificationEnabledKey pref getter
         *
         * @param c A context reference
         * @param de Default value
         * @return The [ActivityReminderNotificationEnabledKey] Boolean value or [de]
         */
        @JvmStatic
        fun isActivityReminderNotificationEnabled(c: Context, de: Boolean): Boolean =
            getBoolean(c, ActivityReminderNotificationEnabledKey, de)

        /**
         * CaloriesAlmostGoalNotificationShownKey pref getter
         *
         * @param c  A context reference
         * @param prefix The key's prefix
         * @param de Default value
         */
        @JvmStatic
        fun isCaloriesAlmostGoalNotificationShown(c: Context, prefix: String, de: Boolean): Boolean =
            getBoolean(c, CaloriesAlmostGoalNotificationShownKey(prefix), de)

        /**
         * CaloriesGoalNotificationShownKey pref getter
         *
         * @param c  A context reference
         * @param prefix The key's prefix
         * @param de Default value
         */
        @JvmStatic
        fun isCaloriesGoalNotificationShown(c: Context, prefix: String, de: Boolean): Boolean =
            getBoolean(c, CaloriesGoalNotificationShownKey(prefix), de)

        /**
         * CaloriesNotificationEnabledKey pref getter
         *
         * @param c A context reference
         * @param de Default value
         * @return The [CaloriesNotificationEnabledKey] Boolean value or [de]
         */
        @JvmStatic
        fun isCaloriesNotificationEnabled(c: Context, de: Boolean): Boolean =
            getBoolean(c, CaloriesNotificationEnabledKey, de)

        /**
         * DistanceAlmostGoalNotificationShownKey pref getter
         *
         * @param c  A context reference
         * @param prefix The key's prefix
         * @param de Default value
         */
        @JvmStatic
        fun isDistanceAlmostGoalNotificationShown(c: Context, prefix: String, de: Boolean): Boolean =
            getBoolean(c, DistanceAlmostGoalNotificationShownKey(prefix), de)

        /**
         * DistanceGoalNotificationShownKey pref getter
         *
         * @param c  A context reference
         * @param prefix The key's prefix
         * @param de Default value
         */
        @JvmStatic
        fun isDistanceGoalNotificationShown(c: Context, prefix: String, de: Boolean): Boolean =
            getBoolean(c, DistanceGoalNotificationShownKey(prefix), de)

        /**
         * DistanceNotificationEnabledKey pref getter
         *
         * @param c A context reference
         * @param de Default value
         * @return The [DistanceNotificationEnabledKey] Boolean value or [de]
         */
        @JvmStatic
        fun isDistanceNotificationEnabled(c: Context, de: Boolean): Boolean =
            getBoolean(c, DistanceNotificationEnabledKey, de)

        /**
         * DurationAlmostGoalNotificationShownKey pref getter
         *
         * @param c  A context reference
         * @param prefix The key's prefix
         * @param de Default value
         */
        @JvmStatic
        fun isDurationAlmostGoalNotificationShown(c: Context, prefix: String, de: Boolean): Boolean =
            getBoolean(c, DurationAlmostGoalNotificationShownKey(prefix), de)

        /**
         * DurationGoalNotificationShownKey pref getter
         *
         * @param c  A context reference
         * @param prefix The key's prefix
         * @param de Default value
         */
        @JvmStatic
        fun isDurationGoalNotificationShown(c: Context, prefix: String, de: Boolean): Boolean =
            getBoolean(c, DurationGoalNotificationShownKey(prefix), de)

        /**
         * DurationNotificationEnabledKey pref getter
         *
         * @param c A context reference
         * @param de Default value
         * @return The [DurationNotificationEnabledKey] Boolean value or [de]
         */
        @JvmStatic
        fun isDurationNotificationEnabled(c: Context, de: Boolean): Boolean =
            getBoolean(c, DurationNotificationEnabledKey, de)

        /**
         * GoalProgressNotificationEnabledKey pref getter
         *
         * @param c A context reference
         * @param de Default value
         * @return The [GoalProgressNotificationEnabledKey] Boolean value or [de]
         */
        @JvmStatic
        fun isGoalProgressNotificationEnabled(c: Context, de: Boolean): Boolean =
            getBoolean(c, GoalProgressNotificationEnabledKey, de)

        /**
         * NewsUpdatesNotificationEnabledKey pref getter
         *
         * @param c A context reference
         * @param de Default value
         * @return The [NewsUpdatesNotificationEnabledKey] Boolean value or [de]
         */
        @JvmStatic
        fun isNewsUpdatesNotificationEnabled(c: Context, de: Boolean): Boolean =
            getBoolean(c, NewsUpdatesNotificationEnabledKey, de)

        /**
         * StepsAlmostGoalNotificationShownKey pref getter
         *
         * @param c  A context reference
         * @param prefix The key's prefix
         * @param de Default value
         */
        @JvmStatic
        fun isStepsAlmostGoalNotificationShown(c: Context, prefix: String, de: Boolean): Boolean =
            getBoolean(c, StepsAlmostGoalNotificationShownKey(prefix), de)

        /**
         * StepsAlmostHalfGoalNotificationShownKey pref getter
         *
         * @param c  A context reference
         * @param prefix The key's prefix
         * @param de Default value
         */
        @JvmStatic
        fun isStepsAlmostHalfGoalNotificationShown(c: Context, prefix: String, de: Boolean): Boolean =
            getBoolean(c, StepsAlmostHalfGoalNotificationShownKey(prefix), de)

        /**
         * StepsGoalNotificationShownKey pref getter
         *
         * @param c  A context reference
         * @param prefix The key's prefix
         * @param de Default value
         */
        @JvmStatic
        fun isStepsGoalNotificationShown(c: Context, prefix: String, de: Boolean): Boolean =
            getBoolean(c, StepsGoalNotificationShownKey(prefix), de)

        /**
         * StepsNotificationEnabledKey pref getter
         *
         * @param c A context reference
         * @param de Default value
         * @return The [StepsNotificationEnabledKey] Boolean value or [de]
         */
        @JvmStatic
        fun isStepsNotificationEnabled(c: Context, de: Boolean): Boolean =
            getBoolean(c, StepsNotificationEnabledKey, de)

        /**
         * WeeklyProgressNotificationEnabledKey pref getter
         *
         * @param c A context reference
         * @param de Default value
         * @return The [WeeklyProgressNotificationEnabledKey] Boolean value or [de]
         */
        @JvmStatic
        fun isWeeklyProgressNotificationEnabled(c: Context, de: Boolean): Boolean =
            getBoolean(c, WeeklyProgressNotificationEnabledKey, de)

        /**
         * WeeklyReportNotificationEnabledKey pref getter
         *
         * @param c A context reference
         * @param de Default value
         * @return The [WeeklyReportNotificationEnabledKey] Boolean value or [de]
         */
        @JvmStatic
        fun isWeeklyReportNotificationEnabled(c: Context, de: Boolean): Boolean =
            getBoolean(c, WeeklyReportNotificationEnabledKey, de)

        /**
         * Pref setter for the [ActivityReminderNotificationEnabledKey] preference
         *
         * @param c A context reference
         * @param v Value
         */
        @JvmStatic
        fun setActivityReminderNotificationEnabled(c: Context, v: Boolean) = putBoolean(c, ActivityReminderNotificationEnabledKey, v)

        /**
         * Pref setter for the [CaloriesAlmostGoalNotificationShownKey] preference
         *
         * @param c A context reference
         * @param prefix The key's prefix
         * @param v Value
         */
        @JvmStatic
        fun setCaloriesAlmostGoalNotificationShown(c: Context, prefix: String, v: Boolean) =
            putBoolean(c, CaloriesAlmostGoalNotificationShownKey(prefix), v)

        /**
         * Pref setter for the [CaloriesGoalNotificationShownKey] preference
         *
         * @param c A context reference
         * @param prefix The key's prefix
         * @param v Value
         */
        @JvmStatic
        fun setCaloriesGoalNotificationShown(c: Context, prefix: String, v: Boolean) =
            putBoolean(c, CaloriesGoalNotificationShownKey(prefix), v)

        /**
         * Pref setter for the [CaloriesNotificationEnabledKey] preference
         *
         * @param c A context reference
         * @param v Value
         */
        @JvmStatic
        fun setCaloriesNotificationEnabled(c: Context, v: Boolean) = putBoolean(c, CaloriesNotificationEnabledKey, v)

        /**
         * Pref setter for the [DistanceAlmostGoalNotificationShownKey] preference
         *
         * @param c A context reference
         * @param prefix The key's prefix
         * @param v Value
         */
        @JvmStatic
        fun setDistanceAlmostGoalNotificationShown(c: Context, prefix: String, v: Boolean) =
            putBoolean(c, DistanceAlmostGoalNotificationShownKey(prefix), v)

        /**
         * Pref setter for the [DistanceGoalNotificationShownKey] preference
         *
         * @param c A context reference
         * @param prefix The key's prefix
         * @param v Value
         */
        @JvmStatic
        fun setDistanceGoalNotificationShown(c: Context, prefix: String, v: Boolean) =
            putBoolean(c, DistanceGoalNotificationShownKey(prefix), v)

        /**
         * Pref setter for the [DistanceNotificationEnabledKey] preference
         *
         * @param c A context reference
         * @param v Value
         */
        @JvmStatic
        fun setDistanceNotificationEnabled(c: Context, v: Boolean) = putBoolean(c, DistanceNotificationEnabledKey, v)

        /**
         * Pref setter for the [DurationAlmostGoalNotificationShownKey] preference
         *
         * @param c A context reference
         * @param prefix The key's prefix
         * @param v Value
         */
        @JvmStatic
        fun setDurationAlmostGoalNotificationShown(c: Context, prefix: String, v: Boolean) =
            putBoolean(c, DurationAlmostGoalNotificationShownKey(prefix), v)
    }
}
