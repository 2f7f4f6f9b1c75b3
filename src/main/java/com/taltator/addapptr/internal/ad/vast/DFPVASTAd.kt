/*
 * Requests video ads as VAST from a fixed ads endpoint by filling the request parameter map that
 * the VASTAd base class asks for. load rewrites the ad id and converts keyword targeting into a
 * query-style string before delegating to the base load. The put methods then add fixed defaults,
 * the video position and VAST version, and identity, consent and keyword parameters.
 */
package com.taltator.addapptr.internal.ad.vast

import android.app.Activity
import android.text.TextUtils
import com.taltator.addapptr.AdNetwork
import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.NonIABConsent
import com.taltator.addapptr.VASTRequestParameters
import com.taltator.addapptr.ad.vast.DFPVASTRequestParameters
import com.taltator.addapptr.internal.ConsentHelper
import com.taltator.addapptr.internal.ad.VASTAd
import com.taltator.addapptr.internal.ad.networkhelpers.DFPHelper
import com.taltator.addapptr.internal.module.AdvertisingIdHelper
import com.taltator.addapptr.internal.module.TargetingInformation

internal class DFPVASTAd : VASTAd() {

    private var keywords: String? = null

    /**
     * Joins each key with its comma-separated values, and joins the pairs with "&": a map of a to
     * [x, y] and b to [z] becomes "a=x,y&b=z". The keyword map must be non-null.
     */
    private fun convertTargetingInformationToString(targetingInformation: TargetingInformation): String {
        val targetingString2 = java.util.ArrayList<String>()
        targetingInformation.keywordTargetingMap!!.apply {
            keys.forEach { key ->
                val value = getValue(key)
                val pair = "$key=" + TextUtils.join(",", ArrayList(value))
                targetingString2.add(pair)
            }
        }
        return TextUtils.join("&", targetingString2)
    }

    override val baseUrl: String
        get() = "https://pubads.g.doubleclick.net/gampad/ads"

    override fun load(activity: Activity, adId: String, size: BannerSize?): Boolean {
        val modifiedAdId = DFPHelper.addChildAccountIdToKey(adId)

        // keywords is assigned only when targeting has keywords, so putSDKRequestParameters sends
        // cust_params just in that case.
        val targetingInformation = targetingInformation
        if (targetingInformation != null && targetingInformation.hasKeywordTargeting()) {
            keywords = convertTargetingInformationToString(targetingInformation)
        }

        return super.load(activity, modifiedAdId, size)
    }

    override fun putDefaultRequestParameters(map: MutableMap<String, String>) {
        val context = activity.applicationContext
        val url = context.packageName

        map["url"] = url
        map["unviewed_position_start"] = "1"
        map["sz"] = "400x300"
        map["tfcd"] = "1"
        // Requests VAST 2 output by default; putGeneralRequestParametersMap overwrites this key
        // when a VAST version is given.
        map["output"] = "xml_vast2"
    }

    override fun putGeneralRequestParametersMap(map: MutableMap<String, String>, generalRequestParams: VASTRequestParameters) {
        // vpos is set only when the video type maps to a parameter value; a VASTVersion of 3
        // produces output=xml_vast3.
        DFPVASTRequestParameters.convertVideoTypeToParameterValue(generalRequestParams.videoType)?.let {
            map["vpos"] = it
        }
        val VASTVersion = generalRequestParams.VASTVersion
        if (VASTVersion != null) map["output"] = "xml_vast$VASTVersion"
    }

    override fun putSDKRequestParameters(map: MutableMap<String, String>, adKey: String?) {
        // The ad key becomes the iu parameter, so a null key is rejected with an exception rather
        // than sent.
        if (adKey == null) {
            throw IllegalArgumentException("Error, the ad key is null!")
        }

        map["iu"] = adKey
        map["env"] = "vp"
        map["gdfp_req"] = "1"
        map["correlator"] = randomValue.toString()

        // When consent is required and withheld for DFP, rdid gets the zero UUID and npa and rdp
        // are both set to "1". Otherwise the real advertising id is sent, and rdid is omitted if
        // that id is null.
        val advertisingId = with(ConsentHelper) {
            if (isConsentRequired() && getConsentForNetwork(AdNetwork.DFP) == NonIABConsent.WITHHELD) {
                AdvertisingIdHelper.getZeroUuid()
            } else {
                AdvertisingIdHelper.getAdvertisingIdString()
            }
        }

        advertisingId?.let { map["rdid"] = it }
        map["is_lat"] = if (AdvertisingIdHelper.isLimitAdTrackingEnabled()) "1" else "0"
        map["idtype"] = "adid"

        val consentHelper = ConsentHelper
        if (consentHelper.isConsentRequired() && consentHelper.getConsentForNetwork(AdNetwork.DFP) == NonIABConsent.WITHHELD) {
            map["npa"] = "1"
            map["rdp"] = "1"
        }

        keywords?.let { map["cust_params"] = it }
    }
}
