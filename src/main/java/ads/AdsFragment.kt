/*
 * Shows a banner area that holds either an AATKit placement view in adFrame or an in-house banner,
 * switching between them when the ads manager's delegate sends local broadcasts. onCreateView
 * creates the banner placement and inflates the binding. onViewCreated wires the in-house banner
 * click and reads the placement id, unless the screen is small and low density. Each onResume
 * registers the three receivers, then attaches the placement view and starts auto-reload; onPause
 * unregisters them and stops and detaches. The receivers use the binding, which exists only
 * between onCreateView and onDestroyView, so they must stay unregistered outside the resumed
 * window.
 */
package ads

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.taltator.addapptr.AATKit
import com.melvetor.stepsapp.ads.AdsCallback

import app.util.UsageTracker
import app.util.Helper
import app.util.hide
import app.util.makeInvisible
import app.util.show

import app.databinding.AdsBinding

class AdsFragment : Fragment() {

    /**
     * The callback is kept by reference; onResume uses it for onAdLoaded and in-house banner
     * clicks use it for onAdFailed, and null turns both off.
     */
    fun setAdsCallback(adsCallback: AdsCallback?) {
        this.adsCallback = adsCallback
    }

    private var adsCallback: AdsCallback? = null
    /**
     * Stays -1 when ads are not initialized or the screen is small and low density;
     * startAdPlacement then does nothing.
     */
    private var placementId = -1

    /**
     * Throws if called before onCreateView or after onDestroyView.
     */
    private fun requireBinding() = binding!!

    private inner class NoAdReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            requireBinding().adFrame.hide()
            requireBinding().inhouseBanner.show()
        }
    }

    private inner class AdLoadedReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            requireBinding().adFrame.show()
            requireBinding().inhouseBanner.hide()
        }
    }

    /**
     * The ad frame is made invisible here instead of hidden, while the in-house banner is shown in
     * its place.
     */
    private inner class AdClickedReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            requireBinding().adFrame.makeInvisible()
            requireBinding().inhouseBanner.show()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        with(requireBinding().inhouseBanner) {
            setOnClickListener { onAdButtonClick(it) }
        }

        // On these screens placementId keeps -1, so only the in-house banner is used, and onResume
        // reports onAdLoaded right away.
        if (Helper.isSmallScreenLowDensity(requireContext())) {
            return
        }

        placementId = AdsManager.getBannerPlacementId()
    }

    /**
     * Each receiver is built once per fragment, so unregisterReceivers can remove the same objects
     * that registerReceivers added.
     */
    private val noAdReceiver = NoAdReceiver()
    private val adLoadedReceiver = AdLoadedReceiver()
    private val adClickedReceiver = AdClickedReceiver()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Runs before inflation on every view creation, and does nothing until AdsManager is
        // initialized.
        AdsManager.createBannerPlacement()

        binding = AdsBinding.inflate(layoutInflater, container, false)
        return requireBinding().root
    }

    private fun attachPlacementView() {
        val layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT,
        )
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL
        val adView = AATKit.getPlacementView(placementId)
        (adView?.parent as? ViewGroup)?.removeView(adView)
        requireBinding().adFrame.addView(adView, layoutParams)
    }

    private fun onAdButtonClick(view: View) {
        UsageTracker.logInAppAdActivation()

        // A tap on the in-house banner is passed to the callback as a failed ad, named with the
        // in-house event name.
        adsCallback?.onAdFailed(
            UsageTracker.EventNames.getInHouseAdName(UsageTracker.EventNames.InHouseAd.IN_APP_AD)
        )
    }

    private fun startAdPlacement() {
        if (placementId == -1) {
            return
        }

        attachPlacementView()
        AATKit.startPlacementAutoReload(placementId)
    }

    private fun pauseAdPlacement() {
        AATKit.stopPlacementAutoReload(placementId)
        detachPlacementView()
    }

    private fun detachPlacementView() {
        val adView = AATKit.getPlacementView(placementId)

        if (placementId == -1) return
        (adView?.parent as? ViewGroup)?.removeView(adView)
    }

    /**
     * These action strings must match the ones AdsManager's delegate broadcasts, or the banner
     * never switches.
     */
    private fun registerReceivers() = with(LocalBroadcastManager.getInstance(requireContext())) {
        registerReceiver(noAdReceiver, IntentFilter("ads_no_ad"))
        registerReceiver(adLoadedReceiver, IntentFilter("ads_ad_loaded"))
        registerReceiver(adClickedReceiver, IntentFilter("ad_klicked"))
    }

    private fun unregisterReceivers() = with(LocalBroadcastManager.getInstance(requireContext())) {
        unregisterReceiver(noAdReceiver)
        unregisterReceiver(adLoadedReceiver)
        unregisterReceiver(adClickedReceiver)
    }

    override fun onResume() {
        super.onResume()

        registerReceivers()
        // Small low-density screens get no placement, so the callback is told an ad loaded here
        // instead.
        if (Helper.isSmallScreenLowDensity(requireContext())) {
            adsCallback?.onAdLoaded()
        }
        startAdPlacement()
    }

    override fun onPause() {
        // Receivers come off first, so no broadcast can touch the binding while the placement is
        // stopping.
        unregisterReceivers()
        pauseAdPlacement()
        super.onPause()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared so the fragment drops the view hierarchy; any later requireBinding call throws.
        binding = null
    }

    private var binding: AdsBinding? = null
}
