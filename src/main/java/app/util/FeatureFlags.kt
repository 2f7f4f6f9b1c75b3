/*
 * Reads typed app settings from Firebase Remote Config through static companion functions, which
 * Java callers can also reach because of @JvmStatic. fetchRemoteConfig sets a fetch interval and
 * the bundled XML defaults, starts a fetch, and activates the fetched values once that fetch
 * succeeds. Until then, every getter returns the defaults or the last activated values. Each
 * public getter maps a private ConfigKey to its remote key string through ConfigKey.toString and
 * reads it with the matching typed accessor. The two challenge getters instead read a single JSON
 * string key and decode it with Gson into ChallengesSetting on the IO dispatcher.
 */
package app.util

import com.google.android.gms.tasks.Task
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfigSettings
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.my.hi.steps.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * Holds no instance state; all access goes through the companion object, which reads the
 * process-wide Remote Config singleton.
 */
class FeatureFlags {

    companion object {

        /**
         * Every getter and the fetch go through this one shared instance, so settings, defaults
         * and activated values set here are seen by all of them.
         */
        @JvmStatic
        fun getRemoteConfig(): FirebaseRemoteConfig = Firebase.remoteConfig

        /**
         * The enum's toString, not its name, supplies the remote key. For a key with neither a
         * remote value nor a default, Remote Config returns its static default: an empty string,
         * 0, 0.0 or false for these four typed readers.
         */
        private fun getStringValue(c: ConfigKey): String =
            getRemoteConfig().getString(c.toString())

        private fun getLongValue(c: ConfigKey): Long =
            getRemoteConfig().getLong(c.toString())

        private fun getDoubleValue(c: ConfigKey): Double =
            getRemoteConfig().getDouble(c.toString())

        private fun getBooleanValue(c: ConfigKey): Boolean =
            getRemoteConfig().getBoolean(c.toString())

        /**
         * getRemoteConfig().activate() runs only when the fetch task succeeded; on failure nothing is
         * called and the existing values stay in use.
         */
        private fun onFetchComplete(task: Task<*>) {
            if (task.isSuccessful) {
                getRemoteConfig().activate()
                Timber.d("Config params updated: ${task.result}")
            } else {
                Timber.d("Config params update failed")
            }
        }

        @JvmStatic
        fun fetchRemoteConfig() {
            getRemoteConfig().setConfigSettingsAsync(
                remoteConfigSettings {
                    // 20 * 60 = 1200 seconds is the stored minimum interval, but the fetch below
                    // passes its own 3600 seconds, which Remote Config uses for that call in place
                    // of the setting.
                    minimumFetchIntervalInSeconds = 20 * 60
                }
            )

            // Defaults come from the bundled XML resource and are what the getters return before
            // any fetched values have been activated.
            getRemoteConfig().setDefaultsAsync(R.xml.remote_config_defaults)

            // A fetch within 3600 seconds of the last successful one is answered from the cache
            // rather than the network; either way the completed task goes to onFetchComplete.
            getRemoteConfig().fetch(3600L).addOnCompleteListener { task ->
                onFetchComplete(task)
            }
        }

        @JvmStatic
        fun getAdoptionGoogle(): String =
            getStringValue(ConfigKey.ANDROID_ADOPTION_GOOGLE)

        @JvmStatic
        fun getAdoptionHack(): Long =
            getLongValue(ConfigKey.ANDROID_ADOPTION_HACK)

        @JvmStatic
        fun isConvertLegacyToAbo(): Boolean =
            getBooleanValue(ConfigKey.ANDROID_APP_CONVERT_LEGACY_TO_ABO)

        @JvmStatic
        fun getAppRatingInstallDays(): Long =
            getLongValue(ConfigKey.ANDROID_APP_RATING_INSTALL_DAYS)

        @JvmStatic
        fun isAppRetentionEnabled(): Boolean =
            getBooleanValue(ConfigKey.ANDROID_APP_RETENTION_ENABLED)

        @JvmStatic
        fun getAppRetentionEventTime(): Long =
            getLongValue(ConfigKey.ANDROID_APP_RETENTION_EVENT_TIME)

        @JvmStatic
        fun getAppRetentionExpiredDays(): Long =
            getLongValue(ConfigKey.ANDROID_APP_RETENTION_EXPIRED_DAYS)

        @JvmStatic
        fun isFullbannerPos2(): Boolean =
            getBooleanValue(ConfigKey.ANDROID_FULLBANNER_POS2)

        @JvmStatic
        fun isFullbannerPos3(): Boolean =
            getBooleanValue(ConfigKey.ANDROID_FULLBANNER_POS3)

        @JvmStatic
        fun isFullbannerPos4(): Boolean =
            getBooleanValue(ConfigKey.ANDROID_FULLBANNER_POS4)

        @JvmStatic
        fun isFullbannerPos5(): Boolean =
            getBooleanValue(ConfigKey.ANDROID_FULLBANNER_POS5)

        @JvmStatic
        fun isFullbannerPos6(): Boolean =
            getBooleanValue(ConfigKey.ANDROID_FULLBANNER_POS6)

        @JvmStatic
        fun getHouseAd1EventTime(): Long =
            getLongValue(ConfigKey.ANDROID_HOUSEAD1_EVENT_TIME)

        @JvmStatic
        fun getHouseAd1ExpiredDays(): Long =
            getLongValue(ConfigKey.ANDROID_HOUSEAD1_EXPIRED_DAYS)

        @JvmStatic
        fun isIntermittentPurchaseScreenEnabled(): Boolean =
            getBooleanValue(ConfigKey.ANDROID_INTERMITTENT_PURCHASE_SCREEN_ENABLED)

        @JvmStatic
        fun getIntermittentPurchaseScreenInterval(): Long =
            getLongValue(ConfigKey.ANDROID_INTERMITTENT_PURCHASE_SCREEN_INTERVAL)

        @JvmStatic
        fun getLowBatteryLevel(): Long =
            getLongValue(ConfigKey.ANDROID_LOW_BATTERY_LEVEL)

        @JvmStatic
        fun getOnboardingPurchaseView(): Long =
            getLongValue(ConfigKey.ANDROID_ONBOARDING_PURCHASEVIEW)

        @JvmStatic
        fun getPerformanceMonitoringSampleRate(): Double =
            getDoubleValue(ConfigKey.ANDROID_PERFORMANCE_MONITORING_SAMPLE_RATE)

        @JvmStatic
        fun isPushFollower(): Boolean =
            getBooleanValue(ConfigKey.ANDROID_PUSHFOLLOWER)

        @JvmStatic
        fun getRatingInterval(): Long =
            getLongValue(ConfigKey.ANDROID_RATING_INTERVAL)

        /**
         * Parses the whole challenges_settings JSON on each call. For example,
         * {"challenges_available_countries":["DE","AT"]} gives [DE, AT], a JSON object without
         * that field gives an empty list, and an empty string skips Gson entirely. Malformed JSON
         * makes Gson throw, and nothing here catches it.
         */
        @JvmStatic
        suspend fun getAvailableCountries(): List<String> = withContext(Dispatchers.IO) {
            with(getStringValue(ConfigKey.CHALLENGES_SETTINGS)) {
                when {
                    // An unset key reads as an empty string, for which Gson returns null, so this
                    // branch keeps the field access below from running on null.
                    isEmpty() -> emptyList()
                    else -> Gson().fromJson(this, ChallengesSetting::class.java)
                    .availableCountries ?: emptyList()
                }
            }
        }

        /**
         * Same parse as getAvailableCountries, but it returns the
         * challenges_tabbar_item_title_countries list from the same JSON string, with the same
         * empty-list fallbacks.
         */
        @JvmStatic
        suspend fun getTitleCountries(): List<String> = withContext(Dispatchers.IO) {
            with(getStringValue(ConfigKey.CHALLENGES_SETTINGS)) {
                when {
                    isEmpty() -> emptyList()
                    else -> Gson().fromJson(this, ChallengesSetting::class.java)
                    .titleCountries ?: emptyList()
                }
            }
        }

    }

    /**
     * Each constant's toString gives the exact Remote Config key. The mapping is written out
     * because some keys are not the lower-cased constant name: ANDROID_HOUSEAD1_EVENT_TIME maps to
     * android_houseAd1_event_time, and CHALLENGES_TAB_BAR_TITLE_COUNTRIES maps to
     * challenges_tabbar_item_title_countries.
     */
    private enum class ConfigKey {
        ANDROID_APP_CONVERT_LEGACY_TO_ABO,
        ANDROID_HOUSEAD1_EVENT_TIME,
        ANDROID_HOUSEAD1_EXPIRED_DAYS,
        ANDROID_APP_RETENTION_ENABLED,
        ANDROID_ADOPTION_HACK,
        ANDROID_AD_INTERVAL,
        ANDROID_APP_RETENTION_EXPIRED_DAYS,
        ANDROID_APP_RETENTION_EVENT_TIME,
        ANDROID_APP_RATING_INSTALL_DAYS,
        ANDROID_ONBOARDING_PURCHASEVIEW,
        ANDROID_FULLBANNER_POS2,
        ANDROID_FULLBANNER_POS3,
        ANDROID_FULLBANNER_POS4,
        ANDROID_FULLBANNER_POS5,
        ANDROID_FULLBANNER_POS6,
        ANDROID_PUSHFOLLOWER,
        ANDROID_APP_RATING_UPDATE_DAYS,
        ANDROID_ADOPTION_GOOGLE,
        ANDROID_LOW_BATTERY_LEVEL,
        ANDROID_RATING_INTERVAL,
        CHALLENGES_SETTINGS,
        CHALLENGES_AVAILABLE_COUNTRIES,
        CHALLENGES_TAB_BAR_TITLE_COUNTRIES,
        ANDROID_PERFORMANCE_MONITORING_SAMPLE_RATE,
        ANDROID_INTERMITTENT_PURCHASE_SCREEN_ENABLED,
        ANDROID_INTERMITTENT_PURCHASE_SCREEN_INTERVAL;

        /**
         * The when is exhaustive over the enum, so a new constant must get a branch here before
         * the code compiles, and its string must match the key in the console and in the defaults
         * XML.
         */
        override fun toString(): String {
            return when (this) {
                ANDROID_APP_CONVERT_LEGACY_TO_ABO -> "android_app_convert_legacy_to_abo"
                ANDROID_HOUSEAD1_EVENT_TIME -> "android_houseAd1_event_time"
                ANDROID_HOUSEAD1_EXPIRED_DAYS -> "android_houseAd1_expired_days"
                ANDROID_APP_RETENTION_ENABLED -> "android_app_retention_enabled"
                ANDROID_ADOPTION_HACK -> "android_adoption_hack"
                ANDROID_AD_INTERVAL -> "android_ad_interval"
                ANDROID_APP_RETENTION_EXPIRED_DAYS -> "android_app_retention_expired_days"
                ANDROID_APP_RETENTION_EVENT_TIME -> "android_app_retention_event_time"
                ANDROID_APP_RATING_INSTALL_DAYS -> "android_app_rating_install_days"
                ANDROID_ONBOARDING_PURCHASEVIEW -> "android_onboarding_purchaseview"
                ANDROID_FULLBANNER_POS2 -> "android_fullbanner_pos2"
                ANDROID_FULLBANNER_POS3 -> "android_fullbanner_pos3"
                ANDROID_FULLBANNER_POS4 -> "android_fullbanner_pos4"
                ANDROID_FULLBANNER_POS5 -> "android_fullbanner_pos5"
                ANDROID_FULLBANNER_POS6 -> "android_fullbanner_pos6"
                ANDROID_PUSHFOLLOWER -> "android_pushfollower"
                ANDROID_APP_RATING_UPDATE_DAYS -> "android_app_rating_update_days"
                ANDROID_ADOPTION_GOOGLE -> "android_adoption_google"
                ANDROID_LOW_BATTERY_LEVEL -> "android_low_battery_level"
                ANDROID_RATING_INTERVAL -> "android_rating_interval"
                CHALLENGES_SETTINGS -> "challenges_settings"
                CHALLENGES_AVAILABLE_COUNTRIES -> "challenges_available_countries"
                CHALLENGES_TAB_BAR_TITLE_COUNTRIES -> "challenges_tabbar_item_title_countries"
                ANDROID_PERFORMANCE_MONITORING_SAMPLE_RATE -> "android_performance_monitoring_sample_rate"
                ANDROID_INTERMITTENT_PURCHASE_SCREEN_ENABLED -> "android_intermittent_purchase_screen_enabled"
                ANDROID_INTERMITTENT_PURCHASE_SCREEN_INTERVAL -> "android_intermittent_purchase_screen_interval"
            }
        }

    }

    /**
     * Gson target for the challenges_settings JSON; both lists are nullable because Gson leaves a
     * field that is absent from the JSON as null, and the getters above turn that null into an
     * empty list.
     */
    private data class ChallengesSetting(
        @SerializedName("challenges_available_countries")
        val availableCountries: List<String>?,
        @SerializedName("challenges_tabbar_item_title_countries")
        val titleCountries: List<String>?
    )
}
