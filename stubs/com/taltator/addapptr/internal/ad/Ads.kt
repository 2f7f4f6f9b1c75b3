// Stand-in for the ad mediation SDK's ad base classes (the SDK is not served by Maven Central). No mediation and
// no ad server are behind them: a VAST ad builds its request and ends failed without sending it, and every ad
// event is only logged.
package com.taltator.addapptr.internal.ad

import android.app.Activity
import android.content.Context
import android.util.Log
import android.view.View
import android.view.ViewGroup
import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.VASTRequestParameters
import com.taltator.addapptr.internal.config.AdConfig
import com.taltator.addapptr.internal.module.Logger
import com.taltator.addapptr.internal.module.TargetingInformation
import kotlin.random.Random

abstract class Ad {
    protected lateinit var activity: Activity
    var targetingInformation: TargetingInformation? = null
    lateinit var config: AdConfig

    open val price: Double
        get() = 0.0

    open fun load(activity: Activity, adId: String, size: BannerSize?): Boolean {
        this.activity = activity
        return true
    }

    protected open fun unloadInternal() {
    }

    protected fun notifyListenerThatAdWasLoaded() = log("loaded")

    protected fun notifyListenerThatAdFailedToLoad(reason: String?) = log("failed to load: $reason")

    protected fun notifyListenerThatAdWasClicked() = log("clicked")

    protected fun notifyListenerPauseForAd() = log("pause for ad")

    private fun log(event: String) {
        if (Logger.isLoggable(Log.WARN)) {
            Logger.w(this, event)
        }
    }
}

abstract class NativeAd : Ad() {
    private val assets = HashMap<String, String?>()

    protected fun setAsset(name: String, value: String?) {
        assets[name] = value
    }

    open fun attachToLayout(rootView: ViewGroup, titleView: View?, descView: View?, ctaView: View?) {
    }

    abstract fun getBrandingLogo(): View?

    abstract val isExpired: Boolean

    abstract val isReady: Boolean

    override fun unloadInternal() {
        assets.clear()
    }
}

abstract class VASTAd : Ad() {
    abstract val baseUrl: String
    var requestParameters: VASTRequestParameters? = null
    protected val randomValue = Random.nextInt(Int.MAX_VALUE)

    /** Parses "a=1&b=2"; parts without "=" are skipped. */
    @Throws(IllegalArgumentException::class)
    open fun getParamsMap(params: String): HashMap<String, String> {
        val map = HashMap<String, String>()
        for (part in params.split("&")) {
            val index = part.indexOf('=')
            if (index == 0) throw IllegalArgumentException("Parameter without a name: $part")
            if (index > 0) map[part.substring(0, index)] = part.substring(index + 1)
        }
        return map
    }

    abstract fun putDefaultRequestParameters(map: MutableMap<String, String>)

    abstract fun putGeneralRequestParametersMap(map: MutableMap<String, String>, generalRequestParams: VASTRequestParameters)

    abstract fun putSDKRequestParameters(map: MutableMap<String, String>, adKey: String?)

    protected fun getApplicationName(context: Context): String {
        val applicationInfo = context.applicationInfo
        val stringId = applicationInfo.labelRes
        return if (stringId == 0) applicationInfo.nonLocalizedLabel.toString() else context.getString(stringId)
    }

    /** Builds the request URL; with no ad server behind this stand-in, the load ends failed. */
    override fun load(activity: Activity, adId: String, size: BannerSize?): Boolean {
        super.load(activity, adId, size)
        val map = getParamsMap(adId)
        putDefaultRequestParameters(map)
        requestParameters?.let { putGeneralRequestParametersMap(map, it) }
        putSDKRequestParameters(map, adId)
        val url = baseUrl + "?" + map.entries.joinToString("&") { "${it.key}=${it.value}" }
        notifyListenerThatAdFailedToLoad("No ad server behind $url")
        return false
    }
}
