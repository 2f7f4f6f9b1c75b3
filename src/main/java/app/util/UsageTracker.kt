/*
 * Builds Android Bundles of event parameters and sends them to Firebase Analytics, and on one
 * purchase path also to the Facebook AppEventsLogger. The general methods (logViewItem, logEvent,
 * logRating, logShare and the two purchase methods) fill standard Firebase parameter keys, then
 * copy caller attributes with key and value lowercased in the default locale. The enums below turn
 * fixed choices into the strings those parameters carry. The small helpers at the end pick fixed
 * names and call logViewItem or logEvent. The object holds no state, and every logging method
 * builds its own bundle and fetches the analytics instance anew.
 */
package app.util

import analytics.analyticsFor
import android.content.Context
import android.os.Bundle
import app.prefs.PreferenceKeys
import com.facebook.appevents.AppEventsLogger
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.ktx.Firebase
import java.math.BigDecimal
import java.util.Currency
import java.util.Date
import java.util.Locale

/**
 * Every method gets Firebase analytics through Firebase.analyticsFor(), so logging depends on Firebase
 * being available.
 */
object UsageTracker {
    /**
     * Log a view item event.
     *
     */
    @JvmStatic
    fun logViewItem(
        viewName: String,
        contentType: ContentType,
        contentID: Category,
        attributes: Map<String, String?>
    ) {
        // The view name goes in as given, ITEM_ID is lowercased, and CONTENT_TYPE keeps the
        // title's own case, for example "settingsScreenflow".
        val bundle = Bundle()
        bundle.putString(FirebaseAnalytics.Param.CONTENT, viewName)

        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, contentType.getTitle())
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, contentID.getTitle().lowercase(Locale.getDefault()))
        // Attributes with a null value are skipped, so their key is absent rather than stored as
        // null; if two keys lowercase to the same text, the one iterated later overwrites the
        // earlier.
        for ((key, value) in attributes) {
            if (value != null) bundle.putString(
                key.lowercase(Locale.getDefault()),
                value.lowercase(Locale.getDefault())
            )
        }

        val analytics = Firebase.analyticsFor()
        analytics.logEvent(
            FirebaseAnalytics.Event.VIEW_ITEM.lowercase(Locale.getDefault()),
            bundle
        )
    }

    /**
     * Log a generic event.
     *
     */
    @JvmStatic
    fun logEvent(eventName: String, map: Map<String, String>?) {
        val bundle = Bundle()

        // A null map logs the event with an empty bundle; only the name is lowercased, so
        // "Channels" is sent as "channels".
        if (map != null) {
            for ((key, value) in map) {
                bundle.putString(
                    key.lowercase(Locale.getDefault()),
                    value.lowercase(Locale.getDefault())
                )
            }
        }
        val analytics = Firebase.analyticsFor()
        analytics.logEvent(eventName.lowercase(Locale.getDefault()), bundle)
    }

    /**
     * Log an onboarding event.
     *
     */
    @JvmStatic
    fun logOnboardingEvent(onBoardingEvent: OnboardingEvent) {
        val analytics = Firebase.analyticsFor()
        // The title is sent with its mixed case, unlike logEvent which lowercases the name; the
        // null bundle means the event carries no parameters.
        analytics.logEvent(onBoardingEvent.getTitle(), null)
    }

    @JvmStatic
    fun logPurchase(
        price: Long,
        currency: String,
        name: String,
        itemType: String,
        attributes: Map<String, String>,
    ) {
        val bundle = Bundle()

        // Price is stored as a Long and the success flag is always true; ITEM_ID is written as
        // null, so the key exists with no value.
        bundle.putLong(FirebaseAnalytics.Param.PRICE, price)
        bundle.putString(FirebaseAnalytics.Param.CURRENCY, currency)
        bundle.putBoolean("success", true)
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, name)
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, itemType)
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, null)

        // Attribute values here are non-null by type, so unlike the view and share paths no null
        // filter is needed.
        for ((key, value) in attributes) {
            bundle.putString(
                key.lowercase(Locale.getDefault()),
                value.lowercase(Locale.getDefault())
            )
        }
        val analytics = Firebase.analyticsFor()

        // The literal is already lowercase, so lowercasing leaves "ecommerce_purchase" unchanged.
        analytics.logEvent(
            "ecommerce_purchase".lowercase(Locale.getDefault()),
            bundle
        )
    }

    @JvmStatic
    fun logRating(
        score: Int,
        contentName: String,
        contentType: ContentType,
        contentID: Category,
        attributes: Map<String, String?>
    ) {
        val bundle = Bundle()
        // Score is stored as an Int with no range check; the rest of the bundle follows
        // logViewItem.
        bundle.putInt(FirebaseAnalytics.Param.SCORE, score)
        bundle.putString(FirebaseAnalytics.Param.CONTENT, contentName)
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, contentType.getTitle())
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, contentID.getTitle().lowercase(Locale.getDefault()))
        for ((key, value) in attributes) {
            if (value != null) bundle.putString(
                key.lowercase(Locale.getDefault()),
                value.lowercase(Locale.getDefault())
            )
        }
        val analytics = Firebase.analyticsFor()
        // Logged under the fixed name "rating" rather than a Firebase event constant.
        analytics.logEvent("rating", bundle)
    }

    /**
     * Log a share event.
     *
     */
    @JvmStatic
    fun logShare(
        type: ShareMethod,
        contentName: String,
        contentType: ContentType,
        contentID: Category,
        attributes: Map<String, String?>
    ) {
        val bundle = Bundle()

        // The method title keeps its case, for example "WhatsApp", while ITEM_ID is lowercased.
        bundle.putString(FirebaseAnalytics.Param.METHOD, type.getTitle())
        bundle.putString(FirebaseAnalytics.Param.CONTENT, contentName)
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, contentType.getTitle())
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, contentID.getTitle().lowercase(Locale.getDefault()))

        for ((key, value) in attributes) {
            if (value != null) bundle.putString(
                key.lowercase(Locale.getDefault()),
                value.lowercase(Locale.getDefault())
            )
        }

        val analytics = Firebase.analyticsFor()

        analytics.logEvent(FirebaseAnalytics.Event.SHARE.lowercase(Locale.getDefault()), bundle)
    }


    /**
     * The context is used only for the Facebook logger. The Firebase instance always comes from
     * Firebase.analyticsFor().
     */
    @JvmStatic
    fun logEcommercePurchase(
        context: Context,
        name: String,
        itemType: String,
        price: Long = 0,
        priceCurrency: String = "",
        attributes: Map<String, String>,
        forceReport: Boolean = false
    ) {
        // Price and currency are not put into the Firebase bundle; they only feed the Facebook
        // branch below.
        val params = Bundle()
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, name)
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, itemType)
        params.putString(FirebaseAnalytics.Param.ITEM_ID, null)

        for ((key, value) in attributes) {
            params.putString(key.lowercase(Locale.getDefault()), value.lowercase(Locale.getDefault()))
        }

        val analytics = Firebase.analyticsFor()
        // Unlike logPurchase, the event is named after the item itself, lowercased, so each
        // distinct item name becomes its own event name; it is logged on every call, whatever the
        // Facebook branch does.
        analytics.logEvent(name.lowercase(Locale.getDefault()), params)

        // Report the purchase to the Facebook logger, falling back to the default locale's currency
        if (price == 0L || forceReport) {
            // Currency.getInstance throws for a code it does not recognise, and the default
            // locale's currency is used instead.
            val currency = try {
                Currency.getInstance(priceCurrency)
            } catch (e: Exception) {
                Currency.getInstance(Locale.getDefault())
            }
            val priceValue = BigDecimal.ONE
            AppEventsLogger.newLogger(context).logPurchase(priceValue, currency)
        }
    }


    /**
     * Only groups name builders and enums; it has no instance state.
     */
    class EventNames {

        companion object EventNameMapper {
            /** The popups reach the mapper as `EventNames.mapper`. */
            val mapper: EventNameMapper get() = this

            /*Prefix event Name used here InHouseAd_EventName*/
            @JvmStatic
            fun getInHouseAdName(inHouseAd: InHouseAd): String {
                // The when is exhaustive over the enum, so adding an InHouseAd constant fails to
                // compile until it gets a name here; each name carries the "InHouseAd_" prefix.
                return when (inHouseAd) {
                    InHouseAd.GOAL_HOUSE_AD -> "InHouseAd_GoalsHouseAd"
                    InHouseAd.IN_APP_AD -> "InHouseAd_InAppAd"
                    InHouseAd.TRENDS -> "InHouseAd_Trends"
                    InHouseAd.INTERMITTENT -> "InHouseAd_Intermittent"
                }
            }

            /*Prefix event Name used here ScreenFlowAd_EventName*/
            @JvmStatic
            fun getScreenFlowAdName(screenFlowAd: ScreenFlowAd): String {
                // The same exhaustive rule holds, and every name starts with "ScreenFlowAd_".
                return when (screenFlowAd) {
                    ScreenFlowAd.GOOGLE_FIT_IMPORT -> "ScreenFlowAd_GoogleFitImport"
                    ScreenFlowAd.GOALS_SETTING -> "ScreenFlowAd_GoalsSetting"
                    ScreenFlowAd.GOALS_ACTIVITY -> "ScreenFlowAd_GoalsActivity"
                    ScreenFlowAd.REMOVE_ADS -> "ScreenFlowAd_RemoveAds"
                    ScreenFlowAd.BANNER_SETTING -> "ScreenFlowAd_BannerSetting"
                    ScreenFlowAd.COLOR_SETTING -> "ScreenFlowAd_ColorSetting"
                    ScreenFlowAd.TRENDS -> "ScreenFlowAd_Trends"
                    ScreenFlowAd.GOOGLE_FIT_SYNC -> "ScreenFlowAd_GoogleFitSync"
                }
            }

            @JvmStatic
            fun getGoalsTypeName(goalsType: GoalsType): String {
                // Maps each goal type to a lowercase tag, for example CALORIES gives "calories".
                return when (goalsType) {
                    GoalsType.NONE -> "none"
                    GoalsType.DISTANCE -> "distance"
                    GoalsType.DURATION -> "duration"
                    GoalsType.CALORIES -> "calories"
                }
            }
        }

        enum class ScreenFlowAd {
            GOOGLE_FIT_IMPORT, GOALS_SETTING, GOALS_ACTIVITY, REMOVE_ADS, BANNER_SETTING, COLOR_SETTING, TRENDS, GOOGLE_FIT_SYNC
        }

        enum class InHouseAd {
            GOAL_HOUSE_AD, IN_APP_AD, TRENDS, INTERMITTENT
        }

        enum class GoalsType {
            NONE, DISTANCE, DURATION, CALORIES
        }
    }

    /**
     * Titles embed AppInfo.versionTag, so with versionName "4.3.4" WELCOME yields
     * "Onboarding_v4_3_4_welcome_steps"; changing the version renames every onboarding event.
     */
    enum class OnboardingEvent {
        WELCOME, SETTINGS, DONE;

        /**
         * Return raw representation.
         */
        fun getTitle(): String {
            when {
                this == WELCOME -> {
                    return "Onboarding_" + AppInfo.versionTag + "_welcome_steps"
                }

                this == SETTINGS -> {
                    return "Onboarding_" + AppInfo.versionTag + "_settings"
                }

                this == DONE -> {
                    return "Onboarding_" + AppInfo.versionTag + "_done"
                }

                else -> return ""
            }
        }
    }


    enum class Category {
        INSIGHTS, ENGAGEMENT;


        /**
         * The titles are already lowercase, yet callers still lowercase them again for ITEM_ID.
         */
        fun getTitle(): String = when (this) {
            INSIGHTS -> "insights".also {}
            ENGAGEMENT -> "engagement".also {}
            else -> "None".also { }
        }
    }


    enum class ShareMethod {
        FACEBOOK, WHATSAPP, INSTAGRAM, MORE, TWITTER, NONE;

        /** The Kotlin callers read the title as a property (`method.title`). */
        val title: String @JvmName("titleText") get() = getTitle()

        /**
         * Return raw representation.
         */
        fun getTitle(): String {
            // NONE has no branch of its own and reaches else, returning "None".
            when {
                this == FACEBOOK -> {
                    return "Facebook"
                }

                this == WHATSAPP -> {
                    return "WhatsApp"
                }

                this == INSTAGRAM -> {
                    return "Instagram"
                }

                this == MORE -> {
                    return "More"
                }

                this == TWITTER -> {
                    return "Twitter"
                }
                else -> return "None"
            }
        }
    }

    /**
     * The same JVM rename as in ShareMethod keeps the title getter apart from getTitle().
     */
    enum class ContentType {
        ACTIVATION, SHARING, COMMUNICATION, SETTINGS_SCREEN_FLOW, WORKOUT_SCREEN_FLOW, GOALS_SCREEN_FLOW, ACTIVITY_SCREEN_FLOW, SENSOR;

        /** The Kotlin callers read the title as a property (`contentType.title`). */
        val title: String @JvmName("titleText") get() = getTitle()

        fun getTitle(): String {
            when {
                this == ACTIVATION -> {
                    return "activation"
                }

                this == SHARING -> {
                    return "sharing"
                }

                this == COMMUNICATION -> {
                    return "communication"
                }

                this == SETTINGS_SCREEN_FLOW -> {
                    return "settingsScreenflow"
                }

                this == WORKOUT_SCREEN_FLOW -> {
                    return "workoutScreenflow"
                }

                this == GOALS_SCREEN_FLOW -> {
                    return "goalsScreenflow"
                }

                this == ACTIVITY_SCREEN_FLOW -> {
                    return "activityScreenflow"
                }

                // SENSOR's title is the capitalised "Pedometer"; used as an attribute key it gets
                // lowercased, but as CONTENT_TYPE it is sent unchanged.
                this == SENSOR -> {
                    return "Pedometer"
                }
                else -> return "None"
            }
        }
    }


    fun logInAppAdActivation() {
        // viewName is "InHouseAd_InAppAd", and the attribute is sent as "activation" =
        // "inhousead_inappad" after lowercasing, with ITEM_ID "engagement".
        val viewName = EventNames.getInHouseAdName(EventNames.InHouseAd.IN_APP_AD)

        logViewItem(
            viewName,
            ContentType.ACTIVATION,
            Category.ENGAGEMENT,
            mapOf(ContentType.ACTIVATION.getTitle() to viewName)
        )
    }

    fun logContactUsView() {
        val viewName = "ContactUs"
        // Sends CONTENT "ContactUs", CONTENT_TYPE "settingsScreenflow", ITEM_ID "insights" and the
        // attribute "settingsscreenflow" = "contactus".
        logViewItem(
            viewName,
            ContentType.SETTINGS_SCREEN_FLOW,
            Category.INSIGHTS,
            mapOf(ContentType.SETTINGS_SCREEN_FLOW.getTitle() to viewName)
        )
    }

    fun logPushChannel(type: String) {
        // The type is lowercased here and again in logEvent, and the key is sent as
        // "pushnotification".
        logEvent("Channels", mapOf("pushNotification" to type.lowercase()))
    }


    fun logRetentionDays(context: Context) {
        // 0L is passed as the default for the stored time; the day count from
        // DateUtil.dayDifference is sent as a decimal string under "dayssincelastvisit".
        val lastVisitedTime =
            PreferenceKeys.numberPrefs().getCurrentDate(context, 0L)
        logEvent(
            "RetentionChannels",
            mapOf("daysSinceLastVisit" to DateUtil.dayDifference(Date(lastVisitedTime)).toString())
        )
    }

    fun logProgressReport() {
        // Progress and weekly reports share the event name "retentionchannels" with
        // logRetentionDays and are told apart by the value of the "engagement" attribute.
        logEvent(
            "RetentionChannels",
            mapOf(Category.ENGAGEMENT.getTitle() to "progressreport")
        )
    }

    fun logWeeklyReport() {
        logEvent(
            "RetentionChannels",
            mapOf(Category.ENGAGEMENT.getTitle() to "weeklyreport")
        )
    }


    fun logRemoveAdsActivation() {
        // Follows the pattern of logInAppAdActivation, with viewName "ScreenFlowAd_RemoveAds".
        val viewName = EventNames.getScreenFlowAdName(EventNames.ScreenFlowAd.REMOVE_ADS)

        logViewItem(
            viewName,
            ContentType.ACTIVATION,
            Category.ENGAGEMENT,
            mapOf(ContentType.ACTIVATION.getTitle() to viewName)
        )
    }

    fun logBatterySaveModeView() {
        // The view name literal is repeated as the attribute value, so both must change together
        // to stay matched.
        logViewItem(
            "BatterySaveModeView",
            ContentType.SETTINGS_SCREEN_FLOW,
            Category.INSIGHTS,
            mapOf(ContentType.SETTINGS_SCREEN_FLOW.getTitle() to "BatterySaveModeView")
        )
    }

}
