/*
 * Loads a Rubicon fullscreen ad. load hands the request to RubiconHelper with a listener built by
 * createListener. On success, that listener reads the first bid's creative markup and price from
 * the JSON response and passes the markup to onAdLoaded. Parse errors and request failures are
 * both reported as load failures, and price exposes the parsed bid price.
 */
package com.taltator.addapptr.internal.ad.fullscreens

import android.app.Activity

import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.internal.ad.networkhelpers.RubiconHelper

import org.json.JSONException
import org.json.JSONObject
import org.json.JSONTokener

class RubiconFullscreen : MraidFullscreen() {
    /**
     * Stays 0.0 until a response parses. A response that lacks price throws before this is
     * assigned, so the earlier value is kept.
     */
    private var rubiconPrice = 0.0
    private fun createListener(): RubiconHelper.LoadListener {
        return object : RubiconHelper.LoadListener {
            override fun onSucceeded(response: String) {
                val json = JSONTokener(response)
                try {
                    val jsonObject = JSONObject(json)
                    val seatBidObject = jsonObject.getJSONArray("seatbid")
                    // Only the first seat and its first bid are read. An empty array or a missing
                    // key throws JSONException, which is caught below and becomes a load failure.
                    val bidObject = seatBidObject.getJSONObject(0)
                    val bid = bidObject.getJSONArray("bid")
                    val adm = bid.getJSONObject(0)
                    val creative = adm.getString("adm")
                    rubiconPrice = adm.getDouble("price")
                    onAdLoaded(creative, null)
                } catch (e: JSONException) {
                    notifyListenerThatAdFailedToLoad("Failed to parse Rubicon JSON: " + e.message)
                }
            }

            override fun onFailed(reason: String) {
                notifyListenerThatAdFailedToLoad(reason)
            }
        }
    }

    override fun load(activity: Activity, adId: String, size: BannerSize?): Boolean {
        super.load(activity, adId, size)
        return RubiconHelper.makeRequest(activity, adId, size, targetingInformation, config, createListener())
    }

    override val price: Double
        get() = rubiconPrice
}
