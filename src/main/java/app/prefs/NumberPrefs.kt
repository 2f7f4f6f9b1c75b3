package app.prefs

import android.content.Context
import app.prefs.PreferenceKeys.PreferenceKey.CurrentActiveMinutesKey
import app.prefs.PreferenceKeys.PreferenceKey.CurrentCaloriesKey
import app.prefs.PreferenceKeys.PreferenceKey.CurrentDateKey
import app.prefs.PreferenceKeys.PreferenceKey.CurrentDistanceKey
import app.prefs.PreferenceKeys.PreferenceKey.CurrentStepsKey
import app.prefs.PreferenceKeys.PreferenceKey.CurrentWeekDay as CurrentWeekDayKey
import app.prefs.PreferenceKeys.PreferenceKey.GoalAnimationDoneKey

class NumberPrefs : PrefsBase() {

    /**
     * Stored types differ per key and must match on both sides. CurrentActiveMinutes and
     * CurrentDate are Long, CurrentCalories and CurrentDistance are Float, CurrentSteps
     * (getCurrentSteps/setCurrentSteps) is Int, and GoalAnimationDone
     * (isGoalAnimationDone/setGoalAnimationDone) is Boolean. Reading one of these keys with another
     * type throws ClassCastException. The WeekDaySteps pair builds its key as CurrentWeekDayKey(i),
     * so a value written by setWeekDaySteps(c, 3, v) is read back by getWeekDaySteps with the same
     * index 3.
     */
    companion object NumberAccess {
        /**
         * NumberAccess for the 'CurrentActiveMinutes' preference
         */
        @JvmStatic
        fun getCurrentActiveMinutes(c: Context, de: Long): Long =
            getLong(c, CurrentActiveMinutesKey, de)

        /**
         * NumberAccess for the 'CurrentCalories' preference
         */
        @JvmStatic
        fun getCurrentCalories(c: Context, de: Float): Float =
            getFloat(c, CurrentCaloriesKey, de)

        /**
         * NumberAccess for the 'CurrentDate' preference
         */
        @JvmStatic
        fun getCurrentDate(c: Context, de: Long): Long =
            getLong(c, CurrentDateKey, de)

        /**
         * NumberAccess for the 'CurrentDistance' preference
         */
        @JvmStatic
        fun getCurrentDistance(c: Context, de: Float): Float =
            getFloat(c, CurrentDistanceKey, de)

        /**
         * NumberAccess for the 'GoalAnimationDone' preference
         */
        @JvmStatic
        fun isGoalAnimationDone(c: Context, de: Boolean): Boolean =
            getBoolean(c, GoalAnimationDoneKey, de)

        /**
         * NumberAccess for the 'CurrentSteps' preference
         */
        @JvmStatic
        fun getCurrentSteps(c: Context, de: Int): Int =
            getInt(c, CurrentStepsKey, de)

        /**
         * Pref getter for the [CurrentWeekDayKey] preference
         *
         * @param c          A context reference
         * @param i          The key's index
         * @param de         Default value
         */
        @JvmStatic
        fun getWeekDaySteps(c: Context, i: Int, de: Int): Int =
            getInt(c, CurrentWeekDayKey(i), de)

        /**
         * Pref setter for the [CurrentActiveMinutesKey] preference
         *
         * @param c A context reference
         * @param v Value
         */
        @JvmStatic
        fun setCurrentActiveMinutes(c: Context, v: Long) = putLong(c, CurrentActiveMinutesKey, v)

        /**
         * Pref setter for the [CurrentCaloriesKey] preference
         *
         * @param c A context reference
         * @param v A value
         */
        @JvmStatic
        fun setCurrentCalories(c: Context, v: Float) = putFloat(c, CurrentCaloriesKey, v)

        /**
         * Pref setter for the [CurrentDateKey] preference
         *
         * @param c A context reference
         * @param v A value
         */
        @JvmStatic
        fun setCurrentDate(c: Context, v: Long) = putLong(c, CurrentDateKey, v)

        /**
         * Pref setter for the [CurrentDistanceKey] preference
         *
         * @param c A context reference
         * @param v A value
         */
        @JvmStatic
        fun setCurrentDistance(c: Context, v: Float) = putFloat(c, CurrentDistanceKey, v)

        /**
         * Pref setter for the [GoalAnimationDoneKey] preference
         *
         * @param c A context reference
         * @param v Value
         */
        @JvmStatic
        fun setGoalAnimationDone(c: Context, v: Boolean) = putBoolean(c, GoalAnimationDoneKey, v)

        /**
         * Pref setter for the [CurrentStepsKey] preference
         *
         * @param c A context reference
         * @param v Value
         */
        @JvmStatic
        fun setCurrentSteps(c: Context, v: Int) = putInt(c, CurrentStepsKey, v)

        /**
         * Pref setter for the [CurrentWeekDayKey] preference
         *
         * @param c A context reference
         * @param i The key's index
         * @param v Value
         */
        @JvmStatic
        fun setWeekDaySteps(c: Context, i: Int, v: Int) = putInt(c, CurrentWeekDayKey(i), v)
    }
}
