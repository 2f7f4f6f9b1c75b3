/*
 * Declares a fixed catalogue of preference key names, each paired with a category string that
 * groups it, plus static accessors for a set of preference objects. KeyCategory objects hold the
 * group strings. PreferenceKey objects and data classes bind a key name to one of those
 * categories; the data classes build the name at construction from a suffix or prefix the caller
 * supplies. Callers pick a PreferenceKey and read its name and its category.category. Nothing here
 * reads or writes storage, and there is no mutable state.
 */
package app.prefs

/**
 * Serves only as a namespace for the two sealed hierarchies and the companion; it declares no
 * fields, so an instance carries no state.
 */
class PreferenceKeys {
    /**
     * Sealed, so the set of categories is exactly the objects listed below, and a when over
     * KeyCategory can be exhaustive without an else branch. The constructor string is private, so
     * code outside reads it only through category.
     */
    sealed class KeyCategory(private val name: String) {
        /**
         * Custom getter with no backing field of its own: it returns the constructor string on
         * every read, e.g. AccountCategory.category yields "AccountManager".
         */
        val category get() = this.name

        /**
         * Each category is a singleton object, so keys that reference the same object share one
         * identical category instance and string.
         */
        object AccountCategory : KeyCategory("AccountManager")
        object BatteryCategory : KeyCategory("battery_level_preferences")
        object StepsAppCategory : KeyCategory("StepsApp")
        object ChallengesCategory : KeyCategory("Challenges")
        object CoreServiceCategory : KeyCategory("CORE_SERVICE_KEY")
        object DayStatsCategory : KeyCategory("current_day_stats")
        object GoogleFitCategory : KeyCategory("GF_SERVICE_KEY")
        object NotificationsCategory : KeyCategory("StepsAppNotifications")
        object SettingsCategory : KeyCategory("StepsAppSettings")
        object UserCategory : KeyCategory("UserManager")
        object PackageCategory : KeyCategory("com.melvetor.stepsapp")
        object WeekStatsCategory : KeyCategory("current_week_stats")
        object AppCategory : KeyCategory("Steps App")
        object PremiumCategory : KeyCategory("StepsAppPremium")
        object PrivacyCategory : KeyCategory("PrivacyPolicy")
    }

    /**
     * Sealed as well, so every key is one of the objects or data classes below. Both properties
     * are read-only and set at construction, so a key's name and category never change after it is
     * created.
     */
    sealed class PreferenceKey(val name: String, val category: KeyCategory) {
        /**
         * Singleton keys take a constant name: every reference to GoogleFitSyncKey is the same
         * instance, with name "googleFitSynchronization" under AppCategory.
         */
        object GoogleFitSyncKey : PreferenceKey(name = "googleFitSynchronization", category = KeyCategory.AppCategory)
        object GoogleFitLastSyncFailedKey : PreferenceKey(name = "google_fit_last_sync_failed", category = KeyCategory.AppCategory)
        object GoogleFitResyncTimestampKey : PreferenceKey(name = "google_fit_re_sync_start_timestamp", category = KeyCategory.AppCategory)
        object LastUpgradeActivityTimestampKey : PreferenceKey(name = "lastShownUpgradeActivityTimestamp", category = KeyCategory.AppCategory)
        object FirstInstallDateKey : PreferenceKey(name = "firstInstallDate", category = KeyCategory.AppCategory)
        object UpdatedToCurrentVersionKey : PreferenceKey(name = "updatedToCurrentVersion", category = KeyCategory.AppCategory)
        object ShowOneTimePurchaseKey : PreferenceKey(name = "showOneTimePurchase", category = KeyCategory.AppCategory)
        object LastRatingTimestampKey : PreferenceKey(name = "lastRatingTimestamp", category = KeyCategory.AppCategory)
        object SetupStepCounterLastShownKey : PreferenceKey(name = "setupStepCounterLastShown", category = KeyCategory.AppCategory)
        object SetupStepCounterFirstShownKey : PreferenceKey(name = "setupStepCounterFirstShown", category = KeyCategory.AppCategory)
        object UserGoalKey : PreferenceKey(name = "userGoal", category = KeyCategory.AppCategory)
        /**
         * Positional arguments in the same order as the named form used elsewhere, name first and
         * then category, so the result is identical.
         */
        object SensorSavedKey : PreferenceKey("sensorSaved", KeyCategory.AppCategory)
        object SetupStepCounterSettingsOpenedKey : PreferenceKey(name = "setupStepCounterAndroidSettingsOpened", category = KeyCategory.AppCategory)
        object OnboardingWelcomeDoneKey : PreferenceKey(name = "track_on_boarding_welcome_done", category = KeyCategory.AppCategory)
        object OnboardingSettingsDoneKey : PreferenceKey(name = "track_on_boarding_settings_done", category = KeyCategory.AppCategory)
        object OnboardingFinishedDoneKey : PreferenceKey(name = "track_on_boarding_finished_done", category = KeyCategory.AppCategory)
        /**
         * The current_ keys sit under DayStatsCategory rather than AppCategory, so they are
         * grouped under the string "current_day_stats".
         */
        object CurrentStepsKey : PreferenceKey(name = "current_steps", category = KeyCategory.DayStatsCategory)
        object CurrentDistanceKey : PreferenceKey(name = "current_distance", category = KeyCategory.DayStatsCategory)
        object CurrentActiveMinutesKey : PreferenceKey(name = "current_activeMinutes", category = KeyCategory.DayStatsCategory)
        object CurrentCaloriesKey : PreferenceKey(name = "current_calories", category = KeyCategory.DayStatsCategory)
        object CurrentDateKey : PreferenceKey(name = "current_date", category = KeyCategory.DayStatsCategory)
        object GoalAnimationDoneKey : PreferenceKey(name = "current_isGoalAnimationDone", category = KeyCategory.DayStatsCategory)
        /**
         * The name is built from an Int for each instance: CurrentWeekDay(3).name is "day_3". As a
         * data class, two instances with an equal suffix are equal and hash alike, so they can
         * stand in for each other as map keys. The value is not range-checked, so -1 gives
         * "day_-1".
         */
        data class CurrentWeekDay(val suffix: Int) : PreferenceKey(name = "day_$suffix", category = KeyCategory.WeekStatsCategory)
        /**
         * Constant names for the notification toggles, all in NotificationsCategory alongside the
         * prefix-built keys below.
         */
        object StepsNotificationEnabledKey : PreferenceKey(name = "is_enabled_steps", category = KeyCategory.NotificationsCategory)
        object CaloriesNotificationEnabledKey : PreferenceKey(name = "is_enabled_calories", category = KeyCategory.NotificationsCategory)
        object DistanceNotificationEnabledKey : PreferenceKey(name = "is_enabled_distance", category = KeyCategory.NotificationsCategory)
        object DurationNotificationEnabledKey : PreferenceKey(name = "is_enabled_duration", category = KeyCategory.NotificationsCategory)
        object WeeklyProgressNotificationEnabledKey : PreferenceKey(name = "is_enabled_weeklyProgress", category = KeyCategory.NotificationsCategory)
        object WeeklyReportNotificationEnabledKey : PreferenceKey(name = "is_enabled_weeklyReport", category = KeyCategory.NotificationsCategory)
        object ActivityReminderNotificationEnabledKey : PreferenceKey(name = "is_enabled_activityReminder", category = KeyCategory.NotificationsCategory)
        object GoalProgressNotificationEnabledKey : PreferenceKey(name = "is_enabled_goalProgress", category = KeyCategory.NotificationsCategory)
        object NewsUpdatesNotificationEnabledKey : PreferenceKey(name = "is_enabled_newsUpdates", category = KeyCategory.NotificationsCategory)
        /**
         * The name is derived from the prefix at construction, so each distinct prefix yields a
         * distinct key. Data-class equality and hashCode use only the prefix property, not the
         * derived name.
         */
        data class StepsGoalNotificationShown(val prefix: String) : PreferenceKey(name = "{$prefix}_steps", category = KeyCategory.NotificationsCategory)
        data class StepsAlmostGoalNotificationShown(val prefix: String) : PreferenceKey(name = "{$prefix}_steps_almost", category = KeyCategory.NotificationsCategory)
        data class StepsAlmostHalfGoalNotificationShown(val prefix: String) : PreferenceKey(name = "{$prefix}_steps_almost_half", category = KeyCategory.NotificationsCategory)
        data class CaloriesGoalNotificationShown(val prefix: String) : PreferenceKey(name = "{$prefix}_calories", category = KeyCategory.NotificationsCategory)
        data class CaloriesAlmostGoalNotificationShown(val prefix: String) : PreferenceKey(name = "{$prefix}_calories_almost", category = KeyCategory.NotificationsCategory)
        data class DurationGoalNotificationShown(val prefix: String) : PreferenceKey(name = "{$prefix}_duration", category = KeyCategory.NotificationsCategory)
        data class DurationAlmostGoalNotificationShown(val prefix: String) : PreferenceKey(name = "{$prefix}_duration_almost", category = KeyCategory.NotificationsCategory)
        data class DistanceGoalNotificationShown(val prefix: String) : PreferenceKey(name = "{$prefix}_distance", category = KeyCategory.NotificationsCategory)
        data class DistanceAlmostGoalNotificationShown(val prefix: String) : PreferenceKey(name = "{$prefix}_distance_almost", category = KeyCategory.NotificationsCategory)
        /**
         * These three keys share PrivacyCategory, so they are grouped under the single string
         * "PrivacyPolicy".
         */
        object CrashLogsKey : PreferenceKey(name = "crashLogs", category = KeyCategory.PrivacyCategory)
        object StatisticsKey : PreferenceKey(name = "statistics", category = KeyCategory.PrivacyCategory)
        object PersonalizedAdsKey : PreferenceKey(name = "personalizedAds", category = KeyCategory.PrivacyCategory)
        object BlogBeforeFirstClickKey : PreferenceKey(name = "blogBeforeFirstClick", category = KeyCategory.StepsAppCategory)
        object TrialTrackedKey : PreferenceKey(name = "isTrialTracked", category = KeyCategory.PremiumCategory)
        object TrialToPaidTrackedKey : PreferenceKey(name = "isTrialToPaidTracked", category = KeyCategory.PremiumCategory)
        object GracePeriodExpiresKey : PreferenceKey(name = "gracePeriodExpiresDateMs", category = KeyCategory.PremiumCategory)
        /**
         * Settings keys mix lower- and upper-case parts, as in "is_enabled_PAUSE". The exact
         * spelling, case included, is the key string, so any change to it produces a different
         * name.
         */
        object WakeLockEnabledKey : PreferenceKey(name = "is_enabled_WAKE_LOCK", category = KeyCategory.SettingsCategory)
        object PauseEnabledKey : PreferenceKey(name = "is_enabled_PAUSE", category = KeyCategory.SettingsCategory)
        object ShowPauseButtonEnabledKey : PreferenceKey(name = "is_enabled_SHOW_PAUSE_BUTTON", category = KeyCategory.SettingsCategory)
        object PauseTimestampKey : PreferenceKey(name = "PAUSE_timestamp", category = KeyCategory.SettingsCategory)
        /**
         * From here to WidgetWhiteKey, the keys sit under PackageCategory, whether they are
         * constant objects or suffix-built data classes.
         */
        object LastStepTimestampKey : PreferenceKey(name = "lastStepTimeStamp", category = KeyCategory.PackageCategory)
        /**
         * The suffix is appended after a fixed underscore:
         * ShowWeeklySummaryNotification("12").name is "show_weekly_summary_notification_12".
         * Equality follows the suffix, as with the other data-class keys.
         */
        data class ShowWeeklySummaryNotification(val suffix: String) : PreferenceKey(name = "show_weekly_summary_notification_$suffix", category = KeyCategory.PackageCategory)
        data class ShowWeeklyProgressNotification(val suffix: String) : PreferenceKey(name = "show_weekly_progress_notification_$suffix", category = KeyCategory.PackageCategory)
        object ActivityReminderTimestampKey : PreferenceKey(name = "appActivityReminderTimeStamp", category = KeyCategory.PackageCategory)
        data class ShowPromoAchievement(val suffix: String) : PreferenceKey(name = "show_promo_achievement_$suffix", category = KeyCategory.PackageCategory)
        object DailyGoalUpgradeTeaserKey : PreferenceKey(name = "show_daily_goal_upgrade_teaser", category = KeyCategory.PackageCategory)
        /**
         * This differs from ShowWeeklyProgressNotification only by the word notification in the
         * name, so the same suffix gives two separate keys in PackageCategory.
         */
        data class ShowWeeklyProgressPopup(val suffix: String) : PreferenceKey(name = "show_weekly_progress_$suffix", category = KeyCategory.PackageCategory)
        data class ShowWeeklySummaryPopup(val suffix: String) : PreferenceKey(name = "show_weekly_summary_$suffix", category = KeyCategory.PackageCategory)
        object WidgetWhiteKey : PreferenceKey(name = "isWidgetWhite", category = KeyCategory.PackageCategory)
        /**
         * Both challenge keys use constant names under ChallengesCategory.
         */
        object DidJoinChallengeKey : PreferenceKey(name = "didJoinAnyChallenge", category = KeyCategory.ChallengesCategory)
        object ChallengesRegionKey : PreferenceKey(name = "challengesRegion", category = KeyCategory.ChallengesCategory)
        /**
         * The template embeds the category string in the name, so it reads "AccountManager.token".
         * Editing AccountCategory's string therefore changes both this key's category and its
         * name. The template is evaluated when TokenKey is first initialised, which happens on its
         * first access.
         */
        object TokenKey : PreferenceKey(name = "${KeyCategory.AccountCategory.category}.token", category = KeyCategory.AccountCategory)
        object InstallIdKey : PreferenceKey(name = "${KeyCategory.AccountCategory.category}.installId", category = KeyCategory.AccountCategory)
        object TosAgreedKey : PreferenceKey(name = "${KeyCategory.AccountCategory.category}.tosAgreed", category = KeyCategory.AccountCategory)
        object PushTokenKey : PreferenceKey(name = "${KeyCategory.AccountCategory.category}.push_token", category = KeyCategory.AccountCategory)
        /**
         * All three battery keys share BatteryCategory, so they are grouped under one string.
         */
        object BatteryNotificationShownKey : PreferenceKey(name = "battery_notification_shown", category = KeyCategory.BatteryCategory)
        object BatteryPromptShownKey : PreferenceKey(name = "battery_prompt_shown", category = KeyCategory.BatteryCategory)
        object IgnoreBatteryOptimisationKey : PreferenceKey(name = "ignore_battery_optimisation_again", category = KeyCategory.BatteryCategory)
        /**
         * UserCategory holds just these two keys, both with upper-case constant names.
         */
        object UserKey : PreferenceKey(name = "KEY_USER", category = KeyCategory.UserCategory)
        object UserSegmentsKey : PreferenceKey(name = "KEY_USER_SEGMENTS", category = KeyCategory.UserCategory)
        /**
         * CoreServiceStateKey and GoogleFitServiceStateKey each sit alone in their own category.
         */
        object CoreServiceStateKey : PreferenceKey(name = "CORE_SERVICE_STATE", category = KeyCategory.CoreServiceCategory)
        object GoogleFitServiceStateKey : PreferenceKey(name = "GF_SERVICE_STATE", category = KeyCategory.GoogleFitCategory)
    }

    /**
     * Each accessor is an expression body whose return type is inferred from the referenced name,
     * so changing what a name refers to also changes the accessor's type, with no edit here.
     */
    companion object {
        @JvmStatic
        fun appPrefs() = AppPrefs
        @JvmStatic
        fun boolPrefs() = BoolPrefs
        @JvmStatic
        fun togglePrefs() = TogglePrefs
        @JvmStatic
        fun stringPrefs() = StringPrefs
        @JvmStatic
        fun numberPrefs() = NumberPrefs
        @JvmStatic
        fun textPrefs() = TextPrefs
        @JvmStatic
        fun flagPrefs() = FlagPrefs
        @JvmStatic
        fun premiumStore() = PremiumStore
        @JvmStatic
        fun appStore() = AppStore
        @JvmStatic
        fun privacyStore() = PrivacyStore
        @JvmStatic
        fun pauseFlagSource() = DeviceProfile
        @JvmStatic
        fun packageStore() = PackageStore
        /**
         * This is the same pattern as the accessors above: it returns WeekStatsStore and is
         * exposed statically to Java callers.
         */
        @JvmStatic
        fun weekStatsStore() = WeekStatsStore
    }
}
