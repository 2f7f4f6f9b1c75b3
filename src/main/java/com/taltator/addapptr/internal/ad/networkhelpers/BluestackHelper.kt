/*
 * Holds shared Bluestack SDK setup state. initialize pins the first appId and initializes the SDK
 * factory if it is not yet initialized. The placement methods track which placement ids are taken,
 * and createMngPreference builds request targeting from location, keywords and content URL. Every
 * method is synchronized on the object, so the stored app id and placement list are guarded across
 * threads. BluestackNativeAd calls initialize before createMngPreference.
 */
package com.taltator.addapptr.internal.ad.networkhelpers

import android.app.Activity
import android.content.Context
import android.location.Location
import android.text.TextUtils
import android.util.Log

import com.taltator.addapptr.AdNetwork
import com.taltator.addapptr.NonIABConsent
import com.taltator.addapptr.internal.ConsentHelper
import com.taltator.addapptr.internal.ConsentImplementation
import com.taltator.addapptr.internal.module.LocationUtils
import com.taltator.addapptr.internal.module.Logger
import com.taltator.addapptr.internal.module.TargetingInformation
import com.mngads.MNGAdsFactory
import com.mngads.util.MNGPreference

import java.util.ArrayList

/**
 * Provides preparation items for requesting Bluestack ads.
 */
object BluestackHelper {

    /**
     * Set by the first successful initialize and not cleared here, so later calls with another id
     * fail.
     */
    private var appIdInUse: String? = null
    /**
     * A list, but addPlacementIdInUse keeps each id in it at most once.
     */
    private val placementsIdInUse: MutableList<String> = ArrayList()

    @Synchronized
    @JvmStatic
    fun createMngPreference(activity: Activity, information: TargetingInformation?): MNGPreference? {
        var mngPreference: MNGPreference? = null
        // Location is dropped only when all three hold: consent is required, the consent string is
        // not version 2, and Bluestack consent is WITHHELD. In every other case the current
        // location is used, and it may still be null.
        val location: Location? = if (ConsentHelper.isConsentRequired() && ConsentHelper.getConsentStringVersion() != ConsentImplementation.ConsentStringVersion.CONSENT_VERSION_2 &&
            ConsentHelper.getConsentForNetwork(AdNetwork.BLUESTACK) == NonIABConsent.WITHHELD
        ) {
            null
        } else {
            LocationUtils.getLocation()
        }
        // With neither a location nor targeting information, null is returned instead of an empty
        // preference.
        if (location != null || information != null) {
            mngPreference = MNGPreference()
            if (location != null) {
                mngPreference.setLocation(location, 1, activity)
            }
            if (information != null) {
                // keywords are passed to Bluestack as "key=value" pairs joined with ";"
                val keywordMap = information.keywordTargetingMap
                if (keywordMap != null) {
                    val list = keywordMap.values
                    for (set in list) {
                        val pairs: MutableList<String> = ArrayList()
                        // For example, a map with key "sport" and values ski and golf produces
                        // "sport=ski;sport=golf".
                        for ((key, value) in information.keywordTargetingMap!!) {
                            for (item in value) {
                                pairs.add("$key=$item")
                            }
                        }
                        mngPreference.setKeyword(TextUtils.join(";", pairs))
                    }
                }
                // The content URL is set when present, whether or not there are keywords.
                val url = information.contentTargetingUrl
                if (url != null) {
                    mngPreference.setContentUrl(url)
                }
            }
        }
        return mngPreference
    }

    @Synchronized
    fun removePlacementIdInUse(placementId: String) {
        // Removing an id that is not in the list leaves it unchanged.
        placementsIdInUse.remove(placementId)
    }

    @Synchronized
    @Throws(Exception::class)
    fun addPlacementIdInUse(placementId: String) {
        // A duplicate placement id logs a warning and throws, and the list is not changed.
        if (placementsIdInUse.contains(placementId)) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.w(BluestackHelper::class.java, "Bluestack already used the same placementId.")
            }
            throw Exception("Bluestack already used the same placementId.")
        }
        placementsIdInUse.add(placementId)
    }

    /**
     * Initialize the MNGAdsFactory with application ID.
     *
     * It stores application ID used on first call, and throws exception on any next call if it is other than previously used value.
     *
     * @param context Reference to current `Context`, used in Bluestack SDK factory initialisation.
     * @param appId Application ID from Bluestack network key configuration
     */
    @Synchronized
    @Throws(Exception::class)
    @JvmStatic
    fun initialize(context: Context, appId: String) {
        // Repeating the same appId passes; only a different one throws.
        if (appIdInUse != null && appIdInUse != appId) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.w(BluestackHelper::class.java, "Bluestack already initialized with different appId. Check your network key configuration.")
            }
            throw Exception("Bluestack already initialized with different appId.")
        }
        appIdInUse = appId
        // The SDK is initialized only when it reports itself uninitialized, so repeat calls do not
        // initialize it again.
        if (!MNGAdsFactory.isInitialized()) {
            MNGAdsFactory.initialize(context, appId)
        }
    }
}
