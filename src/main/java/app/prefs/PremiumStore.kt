/*
 * Gathers many persisted values behind static companion methods over STORE: Google Fit sync flags
 * and resync start, onboarding and setup progress, install, update and rating times, a user goal
 * and a challenges region. Every setter writes exactly the SettingKeys entry its paired getter
 * reads, so each pair round-trips. Most getters take the caller's fallback, but
 * getFirstInstallDate and the two Google Fit boolean getters fix it at 0L or false. The challenges
 * region is only read and removed here, never written.
 */
package app.prefs

import android.content.Context
import app.prefs.PreferenceKeys.PreferenceKey as SettingKeys

class PremiumStore : PrefsBase() {
    companion object Access {
        /**
         * Reads GoogleFitResyncTimestampKey, the key setGoogleFitResyncStart writes.
         */
        @JvmStatic
        fun getGoogleFitResyncStart(context: Context, value: Long): Long = STORE.getLong(context, SettingKeys.GoogleFitResyncTimestampKey, value)
        @JvmStatic
        fun getInterval(context: Context, value: Long = 0L): Long = STORE.getLong(context, SettingKeys.LastUpgradeActivityTimestampKey, value)

        /**
         * The fallback may be null, so a caller passing null gets null back whenever the key is
         * unset, including after clearChallengesRegion.
         */
        @JvmStatic
        fun getChallengesRegion(context: Context, value: String?): String? = STORE.getString(context, SettingKeys.ChallengesRegionKey, value)
        @JvmStatic
        fun setFirstInstallDate(context: Context, value: Long) {
            // Writes FirstInstallDateKey, which getFirstInstallDate reads back with a 0L fallback.
            STORE.putLong(context, SettingKeys.FirstInstallDateKey, value)
        }
        /**
         * The fallback is fixed at 0L, so callers cannot tell an unset install date from a stored
         * 0L.
         */
        @JvmStatic
        fun getFirstInstallDate(context: Context): Long = STORE.getLong(context, SettingKeys.FirstInstallDateKey, 0L)
        /**
         * Like isGoogleFitSyncEnabled below, this uses a fixed false fallback, so both flags read
         * as off until their setters run.
         */
        @JvmStatic
        fun isGoogleFitLastSyncFailed(context: Context): Boolean = STORE.getBoolean(context, SettingKeys.GoogleFitLastSyncFailedKey, false)

        @JvmStatic
        fun isGoogleFitSyncEnabled(context: Context): Boolean = STORE.getBoolean(context, SettingKeys.GoogleFitSyncKey, false)
        @JvmStatic
        fun setGoogleFitLastSyncFailed(context: Context, value: Boolean) {
            STORE.putBoolean(context, SettingKeys.GoogleFitLastSyncFailedKey, value)
        }
        @JvmStatic
        fun setGoogleFitSyncEnabled(context: Context, value: Boolean) {
            STORE.putBoolean(context, SettingKeys.GoogleFitSyncKey, value)
        }

        /**
         * Shares UpdatedToCurrentVersionKey with setLastUpdateTime further down.
         */
        @JvmStatic
        fun getLastUpdateTime(context: Context, value: Long): Long = STORE.getLong(context, SettingKeys.UpdatedToCurrentVersionKey, value)

        /**
         * Each of the three onboarding pairs uses its own key, so the welcome, finished and
         * settings progress flags are stored and read independently.
         */
        @JvmStatic
        fun isOnboardingWelcomeTracked(context: Context, value: Boolean): Boolean = STORE.getBoolean(context, SettingKeys.OnboardingWelcomeDoneKey, value)
        @JvmStatic
        fun setOnboardingWelcomeTracked(context: Context, value: Boolean) {
            STORE.putBoolean(context, SettingKeys.OnboardingWelcomeDoneKey, value)
        }

        @JvmStatic
        fun isOnboardingFinishedTracked(context: Context, value: Boolean): Boolean = STORE.getBoolean(context, SettingKeys.OnboardingFinishedDoneKey, value)
        @JvmStatic
        fun setOnboardingFinishedTracked(context: Context, value: Boolean) {
            STORE.putBoolean(context, SettingKeys.OnboardingFinishedDoneKey, value)
        }
        @JvmStatic
        fun isOnboardingSettingsDone(context: Context, value: Boolean): Boolean = STORE.getBoolean(context, SettingKeys.OnboardingSettingsDoneKey, value)
        @JvmStatic
        fun setOnboardingSettingsDone(context: Context, value: Boolean) {
            STORE.putBoolean(context, SettingKeys.OnboardingSettingsDoneKey, value)
        }

        /**
         * getRatingTimestamp and setRatingTimestamp share LastRatingTimestampKey, with the Long
         * stored as given.
         */
        @JvmStatic
        fun getRatingTimestamp(context: Context, value: Long): Long = STORE.getLong(context, SettingKeys.LastRatingTimestampKey, value)
        @JvmStatic
        fun setRatingTimestamp(context: Context, value: Long) {
            STORE.putLong(context, SettingKeys.LastRatingTimestampKey, value)
        }

        @JvmStatic
        fun isBatteryPromptShown(context: Context, value: Boolean): Boolean = STORE.getBoolean(context, SettingKeys.BatteryPromptShownKey, value)
        @JvmStatic
        fun setBatteryPromptShown(context: Context, value: Boolean) {
            STORE.putBoolean(context, SettingKeys.BatteryPromptShownKey, value)
        }
        @JvmStatic
        fun clearChallengesRegion(context: Context) {
            // Removes the key that getChallengesRegion reads instead of storing null in it.
            STORE.removeKey(context, SettingKeys.ChallengesRegionKey)
        }

    /**
     * Writes the key getInterval reads. After setInterval(context, 5000L), getInterval(context)
     * returns 5000L instead of its 0L default.
     */
    @JvmStatic
        fun setInterval(context: Context, value: Long) {
            STORE.putLong(context, SettingKeys.LastUpgradeActivityTimestampKey, value)
        }
        /**
         * Counterpart of getGoogleFitResyncStart, storing the Long as given under
         * GoogleFitResyncTimestampKey.
         */
        @JvmStatic
        fun setGoogleFitResyncStart(context: Context, value: Long) {
            STORE.putLong(context, SettingKeys.GoogleFitResyncTimestampKey, value)
        }

/**
 * getSetupLastShown and setSetupLastShown share SetupStepCounterLastShownKey, separate from the
 * first-shown and settings-opened setup flags.
 */
@JvmStatic
fun getSetupLastShown(context: Context, value: Long): Long = STORE.getLong(context, SettingKeys.SetupStepCounterLastShownKey, value)
@JvmStatic
fun setSetupLastShown(context: Context, value: Long) {
    STORE.putLong(context, SettingKeys.SetupStepCounterLastShownKey, value)
}
@JvmStatic
        fun setLastUpdateTime(context: Context, value: Long) {
            STORE.putLong(context, SettingKeys.UpdatedToCurrentVersionKey, value)
        }

/**
 * The goal is a Long under UserGoalKey with no range check here, so zero or negative goals are
 * stored and returned as given.
 */
@JvmStatic
fun getUserGoal(context: Context, value: Long): Long = STORE.getLong(context, SettingKeys.UserGoalKey, value)
        @JvmStatic
        fun setUserGoal(context: Context, value: Long) {
            STORE.putLong(context, SettingKeys.UserGoalKey, value)
        }

        /**
         * isAutoStart and setAutoStart share ShowOneTimePurchaseKey, so the setter further down
         * controls what this returns.
         */
        @JvmStatic
        fun isAutoStart(context: Context, value: Boolean): Boolean {
            return STORE.getBoolean(context, SettingKeys.ShowOneTimePurchaseKey, value)
        }

@JvmStatic
fun isSetupSettingsOpened(context: Context, value: Boolean): Boolean {
    // isSetupSettingsOpened/setSetupSettingsOpened share SetupStepCounterSettingsOpenedKey, and
    // isSetupFirstShown/setSetupFirstShown share SetupStepCounterFirstShownKey.
    return STORE.getBoolean(context, SettingKeys.SetupStepCounterSettingsOpenedKey, value)
}
@JvmStatic
        fun isSetupFirstShown(context: Context, value: Boolean): Boolean {
            return STORE.getBoolean(context, SettingKeys.SetupStepCounterFirstShownKey, value)
        }

@JvmStatic
fun isSensorTypeLogged(context: Context, value: Boolean): Boolean {
    // setSensorTypeLogged writes this key, SensorSavedKey.
    return STORE.getBoolean(context, SettingKeys.SensorSavedKey, value)
}

@JvmStatic
fun setAutoStart(context: Context, value: Boolean) {
    STORE.putBoolean(context, SettingKeys.ShowOneTimePurchaseKey, value)
}

@JvmStatic
fun setSetupSettingsOpened(context: Context, value: Boolean) {
    STORE.putBoolean(context, SettingKeys.SetupStepCounterSettingsOpenedKey, value)
}
@JvmStatic
        fun setSetupFirstShown(context: Context, value: Boolean) {
            STORE.putBoolean(context, SettingKeys.SetupStepCounterFirstShownKey, value)
        }

@JvmStatic
fun setSensorTypeLogged(context: Context, value: Boolean) {
    STORE.putBoolean(context, SettingKeys.SensorSavedKey, value)
}
    }
}
