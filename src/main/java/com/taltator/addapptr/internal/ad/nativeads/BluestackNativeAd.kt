/*
 * Wraps a Bluestack native ad. load splits the ad id into app and placement ids, initializes the
 * SDK through BluestackHelper and starts a native request. The request's listener copies title,
 * body, call to action and social context into assets, builds a branding logo view and stores the
 * native object. isReady is true only while that object is stored. attachToLayout registers the
 * object on the caller's views when their types fit, and unloadInternal releases the factory and
 * the object.
 */
package com.taltator.addapptr.internal.ad.nativeads

import android.app.Activity
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.internal.ad.NativeAd
import com.taltator.addapptr.internal.ad.networkhelpers.BluestackHelper
import com.taltator.addapptr.internal.module.Logger
import com.mngads.MNGAdsFactory
import com.mngads.MNGNativeObject
import com.mngads.listener.MNGClickListener
import com.mngads.listener.MNGNativeListener
import com.mngads.views.MAdvertiseNativeContainer

class BluestackNativeAd : NativeAd() {
    private var mngAdsNativeAdsFactory: MNGAdsFactory? = null
    private var bluestackBrandingLogo: ImageView? = null
    private var mngNativeObject: MNGNativeObject? = null

    private fun createMngClickListener(): MNGClickListener {
        // Listeners get the pause notification before the click notification.
        return MNGClickListener {
            notifyListenerPauseForAd()
            notifyListenerThatAdWasClicked()
        }
    }

    private fun createMngNativeListener(): MNGNativeListener {
        return object : MNGNativeListener {
            override fun nativeObjectDidLoad(mngNativeObject: MNGNativeObject) {
                setAsset("headline", mngNativeObject.title)
                setAsset("description", mngNativeObject.body)
                setAsset("cta", mngNativeObject.callToAction)
                setAsset("advertiser", mngNativeObject.socialContext)
                bluestackBrandingLogo = ImageView(activity)
                // Shows the SDK's badge bitmap. getBrandingLogo returns this view until unload
                // clears it.
                bluestackBrandingLogo!!.setImageBitmap(mngNativeObject.badge)
                // Stored before notifying, so isReady is already true when listeners hear of the
                // load.
                this@BluestackNativeAd.mngNativeObject = mngNativeObject
                notifyListenerThatAdWasLoaded()
            }

            override fun nativeObjectDidFail(e: Exception) {
                notifyListenerThatAdFailedToLoad(e.localizedMessage)
            }
        }
    }

    override fun attachToLayout(rootView: ViewGroup, titleView: View?, descView: View?, ctaView: View?) {
        super.attachToLayout(rootView, titleView, descView, ctaView)
        // The SDK needs a MAdvertiseNativeContainer root, a ViewGroup title view and an ImageView
        // description view. Any other combination only logs an error, and the ad is not registered
        // for interaction.
        if (rootView !is MAdvertiseNativeContainer ||
                titleView !is ViewGroup ||
                descView !is ImageView) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.e(this, "Failed to attach Bluestack Native Ad to layout. Passed views do not match Bluestack requirements.")
            }
            return
        }
        // Does nothing if no native object has loaded yet.
        mngNativeObject?.registerViewForInteraction(rootView, titleView, descView, ctaView)
    }

    override fun getBrandingLogo(): View? {
        return bluestackBrandingLogo
    }

    override val isExpired: Boolean
        get() = false

    override val isReady: Boolean
        get() = mngNativeObject != null

    override fun load(activity: Activity, adId: String, size: BannerSize?): Boolean {
        super.load(activity, adId, size)
        // The expected form is appId:placementId. For example, "123:456" gives appId 123 and
        // placement path "/123/456". Any parts after the second are ignored.
        val key = adId.split(":")
        if (key.size < 2) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.w(BluestackNativeAd::class.java, "Not enough arguments for Bluestack config! Check your network key configuration.")
            }
            notifyListenerThatAdFailedToLoad("AdId does not have two required parts")
            return false
        }
        val appId = key[0]
        val placementId = key[1]
        // initialize throws if a different appId was used before. That error, like any SDK error
        // here, becomes a load failure and a false return.
        try {
            BluestackHelper.initialize(activity, appId)
            val id = String.format("/%s/%s", appId, placementId)
            val mngAdNative = MNGAdsFactory(activity)
            mngAdNative.setPlacementId(id)
            mngAdNative.setNativeListener(createMngNativeListener())
            mngAdNative.setClickListener(createMngClickListener())
            val mngPreference = BluestackHelper.createMngPreference(activity, targetingInformation)
            mngAdNative.loadNative(mngPreference)
            // Kept so unloadInternal can release its memory.
            mngAdsNativeAdsFactory = mngAdNative
        } catch (e: Exception) {
            notifyListenerThatAdFailedToLoad(e.message)
            return false
        }
        return true
    }

    /**
     * Releases SDK resources and clears every reference, so isReady becomes false afterwards.
     */
    override fun unloadInternal() {
        super.unloadInternal()
        mngAdsNativeAdsFactory?.releaseMemory()
        mngAdsNativeAdsFactory = null
        mngNativeObject?.destroy()
        mngNativeObject = null
        bluestackBrandingLogo = null
    }
}
