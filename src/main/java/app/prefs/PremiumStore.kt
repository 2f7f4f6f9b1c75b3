package app.prefs

import android.content.Context
import app.prefs.PreferenceKeys.PreferenceKey as SettingKeys

class PremiumStore : PrefsBase() {
    companion object Access {
        /**
         * Reads GoogleFitResyncTimestampKey, the key setDelay writes.
         */
        @JvmStatic
        fun getDelay(context: Context, value: Long): Long = STORE.getLong(context, SettingKeys.GoogleFitResyncTimestampKey, value)
        @JvmStatic
        fun getInterval(context: Context, value: Long = 0L): Long = STORE.getLong(context, SettingKeys.LastUpgradeActivityTimestampKey, value)

        @JvmStatic
        fun getLabel(context: Context, value: String?): String? = STORE.getString(context, SettingKeys.ChallengesRegionKey, value)
        @JvmStatic
        fun setCount(context: Context, value: Long) {
            // Writes FirstInstallDateKey, which getTimestamp reads back with a 0L fallback.
            STORE.putLong(context, SettingKeys.FirstInstallDateKey, value)
        }
        @JvmStatic
        fun getTimestamp(context: Context): Long = STORE.getLong(context, SettingKeys.FirstInstallDateKey, 0L)
        @JvmStatic
        fun isActive(context: Context): Boolean = STORE.getBoolean(context, SettingKeys.GoogleFitLastSyncFailedKey, false)

        @JvmStatic
        fun isVisible(context: Context): Boolean = STORE.getBoolean(context, SettingKeys.GoogleFitSyncKey, false)
        @JvmStatic
        fun setActive(context: Context, value: Boolean) {
            STORE.putBoolean(context, SettingKeys.GoogleFitLastSyncFailedKey, value)
        }
        @JvmStatic
        fun setVisible(context: Context, value: Boolean) {
            STORE.putBoolean(context, SettingKeys.GoogleFitSyncKey, value)
        }

        @JvmStatic
        fun getTimeout(context: Context, value: Long): Long = STORE.getLong(context, SettingKeys.UpdatedToCurrentVersionKey, value)

        @JvmStatic
        fun isPaused(context: Context, value: Boolean): Boolean = STORE.getBoolean(context, SettingKeys.OnboardingWelcomeDoneKey, value)
        @JvmStatic
        fun setPaused(context: Context, value: Boolean) {
            STORE.putBoolean(context, SettingKeys.OnboardingWelcomeDoneKey, value)
        }

        @JvmStatic
        fun isMuted(context: Context, value: Boolean): Boolean = STORE.getBoolean(context, SettingKeys.OnboardingFinishedDoneKey, value)
        @JvmStatic
        fun setMuted(context: Context, value: Boolean) {
            STORE.putBoolean(context, SettingKeys.OnboardingFinishedDoneKey, value)
        }
        @JvmStatic
        fun isOnboardingSettingsDone(context: Context, value: Boolean): Boolean = STORE.getBoolean(context, SettingKeys.OnboardingSettingsDoneKey, value)
        @JvmStatic
        fun setOnboardingSettingsDone(context: Context, value: Boolean) {
            STORE.putBoolean(context, SettingKeys.OnboardingSettingsDoneKey, value)
        }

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
        fun clearLabel(context: Context) {
            // Removes the key that getLabel reads instead of storing null in it.
            STORE.removeKey(context, SettingKeys.ChallengesRegionKey)
        }

    @JvmStatic
        fun setInterval(context: Context, value: Long) {
            STORE.putLong(context, SettingKeys.LastUpgradeActivityTimestampKey, value)
        }
        @JvmStatic
        fun setDelay(context: Context, value: Long) {
            STORE.putLong(context, SettingKeys.GoogleFitResyncTimestampKey, value)
        }

@JvmStatic
fun getFirstCounter(context: Context, value: Long): Long = STORE.getLong(context, SettingKeys.SetupStepCounterLastShownKey, value)
@JvmStatic
fun setFirstCounter(context: Context, value: Long) {
    STORE.putLong(context, SettingKeys.SetupStepCounterLastShownKey, value)
}
@JvmStatic
        fun setSecondCounter(context: Context, value: Long) {
            STORE.putLong(context, SettingKeys.UpdatedToCurrentVersionKey, value)
        }

@JvmStatic
fun getSecondDate(context: Context, value: Long): Long = STORE.getLong(context, SettingKeys.UserGoalKey, value)
        @JvmStatic
        fun setSecondDate(context: Context, value: Long) {
            STORE.putLong(context, SettingKeys.UserGoalKey, value)
        }

        @JvmStatic
        fun isAutoStart(context: Context, value: Boolean): Boolean {
            // setAutoStart writes this key, ShowOneTimePurchaseKey.
            return STORE.getBoolean(context, SettingKeys.ShowOneTimePurchaseKey, value)
        }

@JvmStatic
fun isLocked(context: Context, value: Boolean): Boolean {
    // isLocked/setLocked share SetupStepCounterSettingsOpenedKey, and isHidden/setHidden share
    // SetupStepCounterFirstShownKey.
    return STORE.getBoolean(context, SettingKeys.SetupStepCounterSettingsOpenedKey, value)
}
@JvmStatic
        fun isHidden(context: Context, value: Boolean): Boolean {
            return STORE.getBoolean(context, SettingKeys.SetupStepCounterFirstShownKey, value)
        }

@JvmStatic
fun isPinned(context: Context, value: Boolean): Boolean {
    // setPinned writes this key, SensorSavedKey.
    return STORE.getBoolean(context, SettingKeys.SensorSavedKey, value)
}

@JvmStatic
fun setAutoStart(context: Context, value: Boolean) {
    STORE.putBoolean(context, SettingKeys.ShowOneTimePurchaseKey, value)
}

@JvmStatic
fun setLocked(context: Context, value: Boolean) {
    STORE.putBoolean(context, SettingKeys.SetupStepCounterSettingsOpenedKey, value)
}
@JvmStatic
        fun setHidden(context: Context, value: Boolean) {
            STORE.putBoolean(context, SettingKeys.SetupStepCounterFirstShownKey, value)
        }

@JvmStatic
fun setPinned(context: Context, value: Boolean) {
    STORE.putBoolean(context, SettingKeys.SensorSavedKey, value)
}
    }
}
