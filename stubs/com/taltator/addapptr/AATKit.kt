// Stand-in for the ad mediation SDK's AATKit entry point (the SDK is not served by Maven Central). It shows no
// ads: placements can be created, started and stopped, a banner placement gives an empty view, nothing is ever
// loaded, so each started placement reports "no ad" to the delegate.
package com.taltator.addapptr

import android.app.Activity
import android.app.Application
import com.taltator.addapptr.ad.VASTAdData
import com.taltator.addapptr.internal.ConsentImplementation

object AATKit {

    interface Delegate {
        fun aatkitHaveAd(placementId: Int)
        fun aatkitNoAd(placementId: Int)
        fun aatkitHaveAdForPlacementWithBannerView(placementId: Int, bannerView: BannerPlacementLayout)
        fun aatkitUnknownBundleId()
        fun aatkitPauseForAd(placementId: Int)
        fun aatkitHaveVASTAd(placementId: Int, data: VASTAdData)
        fun aatkitResumeAfterAd(placementId: Int)
        fun aatkitShowingEmpty(placementId: Int)
        fun aatkitUserEarnedIncentive(placementId: Int, reward: AATKitReward?)
        fun aatkitObtainedAdRules(hasAdRules: Boolean)
    }

    private class Placement(val name: String, val view: BannerPlacementLayout?)

    private var application: Application? = null
    private var delegate: Delegate? = null
    private val placements = ArrayList<Placement>()
    internal var consentRequired = false
    internal var consent: ConsentImplementation? = null

    @JvmStatic
    fun init(configuration: AATKitConfiguration) {
        application = configuration.application
        delegate = configuration.delegate
        consentRequired = configuration.isConsentRequired
        consent = configuration.consent
    }

    @JvmStatic
    fun reconfigure(configuration: AATKitRuntimeConfiguration) {
        consentRequired = configuration.consentRequired
        consent = configuration.consent
    }

    /** Returns the placement's id; a name that is taken keeps its placement. */
    @JvmStatic
    fun createPlacement(name: String, size: PlacementSize): Int {
        val context = checkNotNull(application) { "AATKit.init was not called" }
        getPlacementIdForName(name).let { if (it != -1) return it }
        placements.add(Placement(name, if (size == PlacementSize.Banner320x53) BannerPlacementLayout(context) else null))
        return placements.lastIndex
    }

    @JvmStatic
    fun getPlacementIdForName(name: String): Int = placements.indexOfFirst { it.name == name }

    /** The empty view of a banner placement; null for other placements and unknown ids. */
    @JvmStatic
    fun getPlacementView(placementId: Int): BannerPlacementLayout? = placements.getOrNull(placementId)?.view

    /** No ad network is behind this stand-in, so the load ends at once with no ad. */
    @JvmStatic
    fun startPlacementAutoReload(placementId: Int) {
        if (placementId !in placements.indices) return
        delegate?.aatkitNoAd(placementId)
    }

    @JvmStatic
    fun stopPlacementAutoReload(placementId: Int) {
    }

    /** Nothing is ever loaded, so there is nothing to show. */
    @JvmStatic
    fun showPlacement(placementId: Int): Boolean = false

    @JvmStatic
    fun onActivityResume(activity: Activity) {
    }

    @JvmStatic
    fun onActivityPause(activity: Activity) {
    }
}

class AATKitConfiguration(val application: Application) {
    var delegate: AATKit.Delegate? = null
    var isConsentRequired = false
    var isUseGeoLocation = false
    var consent: ConsentImplementation? = null
    var isUseDebugShake = false
}

class AATKitRuntimeConfiguration {
    internal var consentRequired = true
    internal var consent: ConsentImplementation? = null

    fun setConsentRequired(consentRequired: Boolean) {
        this.consentRequired = consentRequired
    }

    fun setConsent(consent: ConsentImplementation) {
        this.consent = consent
    }
}

enum class PlacementSize {
    Banner320x53,
    Fullscreen,
}

enum class BannerSize(val width: Int, val height: Int) {
    Banner320x53(320, 53),
}

/** The view a banner placement shows its ad in; it stays empty here. */
class BannerPlacementLayout(context: android.content.Context) : android.widget.FrameLayout(context)

class AATKitReward
