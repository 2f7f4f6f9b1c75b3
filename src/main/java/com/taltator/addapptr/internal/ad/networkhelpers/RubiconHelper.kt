/*
 * Builds a nested JSON ad request for Rubicon from a colon-separated network key, the app's
 * identity, device data and consent state, then reports the outcome through a LoadListener.
 * makeRequest is the only entry point: it parses the key, fills the JSON objects inside one try
 * block, and hands the serialized body to PostRequest. Consent decides whether the real
 * advertising id and location are sent, or a zero UUID with no geo block. The return value only
 * says whether the request was prepared; the ad result or failure comes later through the
 * listener.
 */
package com.taltator.addapptr.internal.ad.networkhelpers

import android.app.Activity
import android.content.Context
import android.location.Location
import android.util.Log
import com.taltator.addapptr.AdNetwork
import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.NonIABConsent
import com.taltator.addapptr.internal.ConsentHelper
import com.taltator.addapptr.internal.config.AdConfig
import com.taltator.addapptr.internal.http.AdRequestParams
import com.taltator.addapptr.internal.http.PostRequest
import com.taltator.addapptr.internal.module.AdvertisingIdHelper
import com.taltator.addapptr.internal.module.LocationUtils
import com.taltator.addapptr.internal.module.Logger
import com.taltator.addapptr.internal.module.TargetingInformation
import java.util.UUID
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.json.JSONTokener

object RubiconHelper {

    /**
     * Uses the label string resource when labelRes is non-zero, and otherwise falls back to the
     * literal nonLocalizedLabel set on the application info.
     */
    private fun getApplicationName(context: Context): String {
        val applicationInfo = context.applicationInfo
        val stringId = applicationInfo.labelRes
        return if (stringId == 0) applicationInfo.nonLocalizedLabel.toString() else context.getString(stringId)
    }

    /**
     * Callback for makeRequest's later outcome; onSucceeded receives the raw response body,
     * onFailed a readable reason.
     */
    interface LoadListener {
        fun onSucceeded(response: String)

        fun onFailed(reason: String)
    }

    @Suppress("LongParameterList")
    @JvmStatic
    fun makeRequest(
        activity: Activity,
        adId: String,
        size: BannerSize?,
        information: TargetingInformation?,
        adConfig: AdConfig,
        listener: LoadListener
    ): Boolean {
        // The key must hold at least six colon-separated tokens; any tokens beyond the sixth are
        // ignored.
        val tokens = adId.split(":")
        if (tokens.size < 6) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.w(
                    RubiconHelper::class.java,
                    "not enough arguments for Rubicon config! Check your network key configuration."
                )
            }
            listener.onFailed("adId doesn't have the four required parts")
            return false
        }
        // A URL scheme carries its own colon, so the first two tokens are rejoined: with a scheme
        // such as https the split yields "https" and the rest of the address, and joining them
        // with ":" restores the full URL.
        val rubiconUrl = tokens[0] + ":" + tokens[1]
        val accountId = tokens[2]
        val siteId = tokens[3]
        val zoneId = tokens[4]
        val sizeId = tokens[5]
        val response = JSONObject()
        val imp = JSONObject()
        val imps = JSONArray()
        val banner = JSONObject()
        val bannerExt = JSONObject()
        val bannerRp = JSONObject()
        val impExt = JSONObject()
        val impRp = JSONObject()
        val app = JSONObject()
        val pub = JSONObject()
        val pubExt = JSONObject()
        val pubRp = JSONObject()
        val appExt = JSONObject()
        val siteRp = JSONObject()
        val device = JSONObject()
        val geo = JSONObject()
        val regs = JSONObject()
        val regsExt = JSONObject()
        var ifa: String?
        var limitAdTrackingEnabled: String
        var ua: String?
        var ip: String?
        var lat: String
        var loc: String
        try {
            banner.put("id", "1")
            // Banner320x53 is sent as 320 by 50; any other non-null size uses its own width and
            // height, and a null size leaves w and h out of the banner.
            if (size === BannerSize.Banner320x53) {
                banner.put("w", 320)
                banner.put("h", 50)
            } else if (size != null) {
                banner.put("w", size.width)
                banner.put("h", size.height)
            }
            banner.put("api", 5)
            bannerRp.put("size_id", sizeId)
            bannerRp.put("mime", "text/html")
            bannerExt.put("rp", bannerRp)
            banner.put("ext", bannerExt)
            imp.put("banner", banner)
            imp.put("id", "1")
            impRp.put("zone_id", zoneId)
            // Keyword targeting is copied key by key into a target object under the imp's rp
            // extension; without keywords no target field is sent.
            if (information != null && information.hasKeywordTargeting()) {
                val keywordsMap = JSONObject()
                information.keywordTargetingMap!!.forEach {
                    keywordsMap.put(it.key, it.value)
                }
                impRp.put("target", keywordsMap)
            }
            impExt.put("rp", impRp)
            imp.put("ext", impExt)
            imps.put(imp)
            app.put("name", getApplicationName(activity.applicationContext))
            app.put("bundle", activity.applicationContext.packageName)
            pubRp.put("account_id", accountId)
            pubExt.put("rp", pubRp)
            pub.put("ext", pubExt)
            app.put("publisher", pub)
            siteRp.put("site_id", siteId)
            appExt.put("rp", siteRp)
            app.put("ext", appExt)
            // The limit-ad-tracking flag is written as "1" or "0" into both dnt and lmt.
            limitAdTrackingEnabled = if (AdvertisingIdHelper.isLimitAdTrackingEnabled()) "1" else "0"
            device.put("dnt", limitAdTrackingEnabled)
            device.put("lmt", limitAdTrackingEnabled)
            val consentHelper = ConsentHelper
            val hasConsent: Boolean
            // When consent is required, an IAB consent string takes precedence and the decision
            // comes from addApptrHasConsentForAdId; without one, only an OBTAINED non-IAB consent
            // for RUBICON counts. When consent is not required, the request is treated as
            // consented.
            hasConsent = if (consentHelper.isConsentRequired()) {
                if (ConsentHelper.getConsentString() != null) {
                    ConsentHelper.addApptrHasConsentForAdId()
                } else {
                    ConsentHelper.getConsentForNetwork(AdNetwork.RUBICON) == NonIABConsent.OBTAINED
                }
            } else {
                true
            }
            var location: Location? = null
            // The real advertising id and location are read only with consent; otherwise ifa
            // becomes the zero UUID and location stays null, which keeps the geo block out below.
            if (hasConsent) {
                ifa = AdvertisingIdHelper.getAdvertisingIdString()
                location = LocationUtils.getLocation()
            } else {
                ifa = AdvertisingIdHelper.getZeroUuid()
            }
            device.put("ifa", ifa)
            ua = System.getProperty("http.agent")
            device.put("ua", ua)
            ip = AdRequestParams.getIP()
            device.put("ip", ip)
            // Latitude and longitude are sent as decimal strings, and the geo object is attached
            // to device only when a location was obtained.
            if (location != null) {
                lat = location.latitude.toString()
                geo.put("lat", lat)
                loc = location.longitude.toString()
                geo.put("lon", loc)
                geo.put("type", "GPS")
                device.put("geo", geo)
            }

            device.put("os", "Android")
            val consentString: String?
            if (consentHelper.isConsentRequired()) {
                val consentHelper = ConsentHelper
                regsExt.put("gdpr", "1")
                consentString = if (consentHelper.getConsentString() != null) {
                    consentHelper.getConsentString()
                } else if (ConsentHelper.getConsentForNetwork(adConfig.getNetwork()) === NonIABConsent.WITHHELD) {
                    "opt-out"
                } else {
                    null
                }
            } else {
                regsExt.put("gdpr", "0")
                consentString = null
            }
            regs.put("ext", regsExt)
            // Each call gets a fresh random request id.
            response.put("id", UUID.randomUUID())
            response.put("imp", imps)
            response.put("app", app)
            response.put("device", device)
            response.put("regs", regs)
            // Add user info only when there is a consent value to send
            if (consentString != null) {
                val userJsonObject = JSONObject()
                val userExtJsonObject = JSONObject()
                userExtJsonObject.put("consent", consentString)
                userJsonObject.put("ext", userExtJsonObject)

                response.put("user", userJsonObject)
            }
        } catch (jex: JSONException) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.e(RubiconHelper::class.java, "Error preparing JSON for Rubicon request.", jex)
            }
            return false
        }
        val json = response.toString()
        val requestListener: PostRequest.RequestListener = object : PostRequest.RequestListener {
            override fun onRequestFailed(reason: String) {
                listener.onFailed(reason)
            }

            override fun onRequestSuccessful(response: String) {
                // A response that is not a JSON object, or lacks an integer statuscode, is
                // reported as a parse failure.
                val jsonIn = JSONTokener(response)
                var statusCode = 0
                try {
                    val `object` = JSONObject(jsonIn)
                    statusCode = `object`.getInt("statuscode")
                } catch (jex: JSONException) {
                    if (Logger.isLoggable(Log.ERROR)) {
                        Logger.e(RubiconHelper::class.java, "Error reading JSON of Rubicon response.", jex)
                    }
                    listener.onFailed("Error when parsing response.")
                    return
                }
                // Status code 10 is treated as no ad; every other code passes the unparsed
                // response body to onSucceeded.
                if (statusCode == 10) {
                    listener.onFailed("Error code: status code is 10 (No ads)")
                } else {
                    listener.onSucceeded(response)
                }
            }
        }
        // The URL rebuilt from the key, the serialized body and requestListener are handed to
        // PostRequest; returning true only means the request was prepared, not that an ad loaded.
        PostRequest(rubiconUrl, json, requestListener, "YOUR_RUBICON_USER", "YOUR_RUBICON_PASSWORD")
        return true
    }
}
