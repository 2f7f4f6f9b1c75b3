package com.taltator.addapptr.internal.ad.networkhelpers

import android.app.Activity
import android.util.Log

import com.adcolony.sdk.AdColony
import com.adcolony.sdk.AdColonyAppOptions
import com.taltator.addapptr.AdNetwork
import com.taltator.addapptr.NonIABConsent
import com.taltator.addapptr.internal.ConsentHelper
import com.taltator.addapptr.internal.module.Logger

import java.util.HashSet

/**
 * Provides preparation items for requesting AdColony ads.
 */
object AdColonyHelper {

    /**
     * Holds zone IDs from every downloaded ad id, and they are passed together to
     * AdColony.configure. As a set, a repeated zone ID is kept once.
     */
    private val usedZoneIds: MutableSet<String?> = HashSet()
    private var appIdInUse: String? = null

    class ParsedKey @Throws(Exception::class) constructor(adId: String) {
        var appId: String?
        var zoneId: String?
        var isRewarded: Boolean

        init {
            // Three or more parts mean type, app ID and zone ID, and only the type "RewardedVideo"
            // sets isRewarded, as in "RewardedVideo:app1:zone1". Two parts mean app ID and zone
            // ID, not rewarded. Fewer parts throw, and extra parts are ignored.
            val key: Array<String> = adId.split(":").toTypedArray()
            if (key.size > 2) {
                isRewarded = key[0] == "RewardedVideo"
                appId = key[1]
                zoneId = key[2]
            } else if (key.size > 1) {
                isRewarded = false
                appId = key[0]
                zoneId = key[1]
            } else {
                throw Exception("Not enough ad id parts for AdColony")
            }
        }
    }

    /**
     * Remembers the zone ID of a downloaded ad id, so it is passed to AdColony on configuration.
     * @param adId  The AdColony ad id, with optional ad type, application ID and zone ID separated by colons.
     */
    @JvmStatic
    fun onNewAdIdDownloaded(adId: String) {
        try {
            val parsedKey = ParsedKey(adId)
            // An ad id that cannot be parsed is logged and not remembered.
            usedZoneIds.add(parsedKey.zoneId)
        } catch (e: Exception) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.w(AdColonyHelper::class.java, "Wrong ad id for AdColony downloaded: $adId")
            }
        }
    }

    /**
     * Configures AdColony SDK using given application ID.
     *
     * It stores application ID used on first call, and throws exception on any next call if it is other than previously used value.
     *
     * @param activity Reference to current `Activity`, used to call `AdColony.configure()`
     * @param appId Application ID from AdColony network key configuration
     */
    @Throws(Exception::class)
    @JvmStatic
    fun configure(activity: Activity, appId: String) {
        // The first call pins the app ID. A later call with a different one throws before anything
        // is configured.
        if (appIdInUse != null && appIdInUse != appId) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.w(AdColonyHelper::class.java, "AdColony already initialized with different appId. Check your network key configuration.")
            }
            throw Exception("AdColony already initialized with different appId.")
        }
        appIdInUse = appId

        val appOptions = AdColonyAppOptions().setPrivacyFrameworkRequired(
            AdColonyAppOptions.GDPR, ConsentHelper.isConsentRequired()
        )
        // An IAB consent string takes precedence. Otherwise non-IAB WITHHELD maps to "0" and
        // OBTAINED to "1", and any other state sets no consent string.
        ConsentHelper.getConsentString()?.let {
            appOptions.setPrivacyConsentString(AdColonyAppOptions.GDPR, it)
        } ?: run {
            if (ConsentHelper.getConsentForNetwork(AdNetwork.ADCOLONY) == NonIABConsent.WITHHELD) {
                appOptions.setPrivacyConsentString(AdColonyAppOptions.GDPR, "0")
            } else if (ConsentHelper.getConsentForNetwork(AdNetwork.ADCOLONY) == NonIABConsent.OBTAINED) {
                appOptions.setPrivacyConsentString(AdColonyAppOptions.GDPR, "1")
            }
        }
        // Only zones downloaded before this call are passed.
        AdColony.configure(activity, appOptions, appId, *usedZoneIds.toTypedArray())
    }
}
