/*
 * Loads a VAST ad from an arbitrary URL given as the ad id, filling macro placeholders in its
 * query values from app, device and consent data. load splits off the base URL into baseUrl and
 * passes only the query string to the base class, whose getParamsMap result is then rewritten
 * here. The three put methods add nothing, so every parameter comes from the configured URL.
 */
package com.taltator.addapptr.internal.ad.vast

import android.app.Activity
import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.NonIABConsent
import com.taltator.addapptr.VASTRequestParameters
import com.taltator.addapptr.internal.ConsentHelper
import com.taltator.addapptr.internal.ad.VASTAd
import com.taltator.addapptr.internal.http.AdRequestParams
import com.taltator.addapptr.internal.module.AdvertisingIdHelper

internal class GenericVastAd : VASTAd() {

    /**
     * Assigned in load before the base load runs; reading it before a successful load throws
     * UninitializedPropertyAccessException.
     */
    override lateinit var baseUrl: String

    /**
     * Substitutes the macros in the parameter values; some macros whose data is not available
     * are removed from the map.
     */
    @Throws(IllegalArgumentException::class)
    override fun getParamsMap(params: String): HashMap<String, String> {
        val paramsMap = super.getParamsMap(params)
        // Entries are removed through the iterator so the map can shrink while it is walked. A
        // macro matches only when it is the whole value, so "[ip]" is replaced but "x[ip]" is kept
        // as written; values that match no macro stay unchanged.
        val iterator = paramsMap.entries.iterator()
        while (iterator.hasNext()) {
            val mapEntry = iterator.next() as MutableMap.MutableEntry<String, String>
            when (mapEntry.value) {
                "[appBundle]" -> {
                    mapEntry.setValue(activity.applicationContext.packageName)
                }
                "[appName]" -> {
                    mapEntry.setValue(getApplicationName(activity))
                }
                "[userAgent]" -> {
                    // If the system has no http.agent property, the macro text is left in place.
                    val userAgent = System.getProperty("http.agent")
                    userAgent?.let { mapEntry.setValue(userAgent) }
                }
                "[ip]" -> {
                    mapEntry.setValue(AdRequestParams.getIP())
                }
                "[random]" -> {
                    mapEntry.setValue(randomValue.toString())
                }
                "[timestamp]" -> {
                    mapEntry.setValue(System.currentTimeMillis().toString())
                }
                "[consentRequiredString]" -> {
                    mapEntry.setValue(ConsentHelper.isConsentRequired().toString())
                }
                "[consentRequiredBool]" -> {
                    val isConsentRequired = if (ConsentHelper.isConsentRequired()) "1" else "0"
                    mapEntry.setValue(isConsentRequired)
                }
                "[consentDetailedString]" -> {
                    val consentString = ConsentHelper.getConsentString()
                    if (consentString != null) {
                        mapEntry.setValue(consentString)
                    } else iterator.remove()
                }
                "[consentSimpleBool]" -> {
                    // Simple consent maps OBTAINED to "1" and WITHHELD to "0" here, or to "true"
                    // and "false" in the string variant below; UNKNOWN removes the parameter.
                    when (ConsentHelper.getSimpleConsent()) {
                        NonIABConsent.OBTAINED -> mapEntry.setValue("1")
                        NonIABConsent.WITHHELD -> mapEntry.setValue("0")
                        NonIABConsent.UNKNOWN -> iterator.remove()
                    }
                }
                "[consentSimpleString]" -> {
                    when (ConsentHelper.getSimpleConsent()) {
                        NonIABConsent.OBTAINED -> mapEntry.setValue("true")
                        NonIABConsent.WITHHELD -> mapEntry.setValue("false")
                        NonIABConsent.UNKNOWN -> iterator.remove()
                    }
                }
                "[advertisingId]" -> {
                    // The advertising id macro always receives the zero UUID, whatever the consent
                    // state.
                    mapEntry.setValue(AdvertisingIdHelper.getZeroUuid())
                }
                "[geoLat]", "[geoLong]" -> {
                    // Location is never filled in: both geo macros remove their parameter.
                    iterator.remove()
                }
                "[limitAdTrackingString]" -> {
                    mapEntry.setValue(AdvertisingIdHelper.isLimitAdTrackingEnabled().toString())
                }
                "[limitAdTrackingBool]" -> {
                    val isLrat = if (AdvertisingIdHelper.isLimitAdTrackingEnabled()) "1" else "0"
                    mapEntry.setValue(isLrat)
                }
            }
        }
        return paramsMap
    }

    /**
     * Splits the URL in two parts: the base URL and the parameters.
     */
    override fun load(activity: Activity, adId: String, size: BannerSize?): Boolean {
        // Splits on every "?"; with a URL like base?a=1&b=2, the base part becomes baseUrl and
        // "a=1&b=2" goes to the base load. Only the second part is passed on, and a URL without
        // "?" fails through the listener and returns false.
        val urlParts: Array<String> = adId.split(Regex("\\?")).toTypedArray()
        if (urlParts.size > 1) {
            baseUrl = urlParts[0]
            return super.load(activity, urlParts[1], size)
        } else {
            notifyListenerThatAdFailedToLoad("Failed to parse URL for Generic VAST ad.")
        }
        return false
    }

    override fun putDefaultRequestParameters(map: MutableMap<String, String>) { }

    override fun putGeneralRequestParametersMap(map: MutableMap<String, String>, generalRequestParams: VASTRequestParameters) { }

    override fun putSDKRequestParameters(map: MutableMap<String, String>, adKey: String?) { }
}
