/*
 * Sets up and drives an AATKit mediation setup through one process-wide object: initialization, a
 * banner placement, a fullscreen placement and consent. initAds runs at most once per process and
 * only on API 24 or later, and not on the day of install. It starts Mobile Ads and AATKit with an
 * AdsDelegate that turns SDK callbacks into local broadcasts, which AdsFragment listens for. Until
 * then the initialized flag makes every public entry point a no-op or return -1.
 * applyPersonalizedAdsConsent reconfigures consent for a listed set of countries, from the device
 * ad-tracking setting and a stored preference. showFullscreenAd is gated by install day, feature
 * flags and a shown counter that resetShownCount clears.
 */
package ads

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Build

import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.firebase.analytics.FirebaseAnalytics
import com.taltator.addapptr.AATKit
import com.taltator.addapptr.AATKitConfiguration
import com.taltator.addapptr.AATKitRuntimeConfiguration
import com.taltator.addapptr.AdNetwork
import com.taltator.addapptr.NonIABConsent
import com.taltator.addapptr.PlacementSize
import com.taltator.addapptr.SimpleConsent
import com.taltator.addapptr.VendorConsent
import com.taltator.addapptr.BannerPlacementLayout
import com.taltator.addapptr.AATKitReward
import com.taltator.addapptr.ad.VASTAdData
import com.melvetor.stepsapp.StepsApp

import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import timber.log.Timber

import app.util.Helper
import app.util.FeatureFlags

import app.prefs.PreferenceKeys

object AdsManager {

    // -1 when ads are not initialized
    @JvmStatic
    fun getBannerPlacementId(): Int = if (initialized) {
        // Uses the same name as createBannerPlacement; loadFullscreenPlacement treats -1 from this
        // lookup as no placement of that name.
        AATKit.getPlacementIdForName("banner_stepsapp_android_placement")
    } else {
        -1
    }

    fun isInitialized() = initialized

    @JvmStatic
    fun createBannerPlacement() {
        if (!initialized) return
        // Called from each AdsFragment.onCreateView, with the name getBannerPlacementId looks up.
        AATKit.createPlacement("banner_stepsapp_android_placement", PlacementSize.Banner320x53)
    }

    @JvmStatic
    fun resetShownCount() {
        // Lets DEFAULT fullscreen ads pass the count limit in showFullscreenAd again.
        fullscreenShownCount = 0
    }

    /** Resumes all ads services. */
    @JvmStatic
    fun resumeAds(activity: Activity) {
        if (!initialized) return

        AATKit.onActivityResume(activity)
    }

    /** Pauses all ads services. */
    @JvmStatic
    fun pauseAds(activity: Activity) {
        if (!initialized) return

        AATKit.onActivityPause(activity)
    }

    @JvmStatic
    fun initAds(application: Application) {
        // Below API 24 ads never initialize, so everything else stays a no-op.
        if (Build.VERSION.SDK_INT < 24) {
            return
        }

        // On the day of the first install, initialization is skipped and every other method stays
        // a no-op until a later initAds call, on another day, finds it false.
        if (Helper.isInstalledToday(application)) {
            return
        }

        if (initialized) {
            return
        }

        MobileAds.initialize(application)
        // The app volume is a fraction of device volume from 0 to 1, so Mobile Ads play at a
        // quarter.
        MobileAds.setAppVolume(0.25f)

        val configuration = AATKitConfiguration(application)
        configuration.delegate = createDelegate(application)
        // Starts with no consent required and unknown non-IAB consent; applyPersonalizedAdsConsent
        // may later replace this at runtime.
        configuration.isConsentRequired = false
        configuration.isUseGeoLocation = false
        configuration.consent = SimpleConsent(NonIABConsent.UNKNOWN)
        configuration.isUseDebugShake = false

        AATKit.init(configuration)
        // Set only after AATKit.init returns, so if init throws, the flag stays false.
        initialized = true
    }

    @JvmStatic
    fun applyPersonalizedAdsConsent(context: Context) {
        if (!initialized) return

        // check locale to decide what to do
        val locale = when (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Locales replaced the single locale field on API 24 (N), so older versions read the
            // deprecated field.
            true -> context.resources.configuration.locales[0]
            false -> context.resources.configuration.locale
        }

        // check locale
        val country = locale.country ?: run {
            // A missing country is handled as non-European: the property is set and the initial
            // consent stays.
            FirebaseAnalytics.getInstance(context)
                .setUserProperty("allow_personalized_ads", "true")
            return
        }

        // countries that get the consent configuration
        val isEuropean = when (country) {
            "AT", "BE", "BG", "HR", "CY", "CZ",
            "DK", "EE", "FI", "FR",
            "DE", "GR", "HU", "IE", "IT",
            "LV", "LT", "LU", "GB", "MT",
            "NL", "PL", "PT", "RO", "SK",
            "SI", "ES", "SE",
            "CH",
            -> true
            else -> false
        }

        // European users get the consent configuration, all others are marked as allowing personalized ads.
        when {
            // For example, "DE" goes to updateConsent, while "US" only sets the analytics property
            // and leaves AATKit's initial consent unchanged.
            isEuropean -> updateConsent(context)
            else -> FirebaseAnalytics.getInstance(context)
                .setUserProperty("allow_personalized_ads", "true")
        }
    }

    private fun updateConsent(context: Context) {
        val aatkitConfig = AATKitRuntimeConfiguration()
        aatkitConfig.setConsentRequired(true)

        val gdprConsentDelegate = ConsentDelegate()
        // The device ad-tracking setting comes first: limited gives WITHHELD, otherwise the
        // personalized-ads preference decides through the vendor consent.
        if (isAdTrackingLimited(context)) {
            aatkitConfig.setConsent(SimpleConsent(NonIABConsent.WITHHELD))
        } else {
            aatkitConfig.setConsent(VendorConsent(gdprConsentDelegate))
        }

        // Applies the runtime settings to the already initialized SDK.
        AATKit.reconfigure(aatkitConfig)
    }

    @JvmStatic
    fun showFullscreenAd(context: Context, fullscreenAdType: FullscreenAdType) {
        // Both helper values are read before the initialized check.
        val isInstalledToday = Helper.isInstalledToday(context)
        val isSmallScreenInHouse = Helper.isSmallScreenLowDensity(context)
        if (!initialized) {
            return
        }

        if (isInstalledToday) {
            return
        }

        // The count rises only when showPlacement succeeds: at 0 or 1 a DEFAULT ad may show, at 2
        // it is blocked; other types skip the limit, but their shows still add to the count.
        if (fullscreenShownCount > 1 && fullscreenAdType == FullscreenAdType.DEFAULT) {
            return
        }

        val placementId = loadFullscreenPlacement(fullscreenAdType, isSmallScreenInHouse)
        if (AATKit.showPlacement(placementId)) {
            fullscreenShownCount += 1
        }
    }

    private fun loadFullscreenPlacement(type: FullscreenAdType, isSmallScreenInHouse: Boolean): Int {
        if (!initialized) return -1

        if (!shouldShowFullscreen(type, isSmallScreenInHouse)) {
            return -1
        }

        val fullScreenPlacementName = "fullscreen_stepsapp_Android_placement"

        // Reuses the fullscreen placement by name and creates it only on first use.
        val placementId = AATKit.getPlacementIdForName(fullScreenPlacementName).let {
            // if there is no placement with this name, create one
            if (it == -1) {
                AATKit.createPlacement(fullScreenPlacementName, PlacementSize.Fullscreen)
            } else {
                it
            }
        }

        // Auto-reload is started on every call that passes the gates.
        AATKit.startPlacementAutoReload(placementId)
        return placementId
    }

    private fun shouldShowFullscreen(type: FullscreenAdType, isSmallScreenInHouse: Boolean): Boolean = when (type) {
        // DEFAULT needs both the flag and a small low-density screen.
        FullscreenAdType.DEFAULT -> FeatureFlags.isFullbannerPos2() && isSmallScreenInHouse
        FullscreenAdType.TEST_AD -> true
        FullscreenAdType.POPUP_DAILY_GOALS_UPGRADE -> FeatureFlags.isFullbannerPos3()
        FullscreenAdType.POPUP_GOAL_ACHIEVED -> FeatureFlags.isFullbannerPos4()
        FullscreenAdType.POPUP_WEEKLY_PROGRESS -> FeatureFlags.isFullbannerPos5()
        FullscreenAdType.POPUP_WEEKLY_REPORT -> FeatureFlags.isFullbannerPos6()
    }

    private fun createDelegate(application: Application): AATKit.Delegate {
        return AdsDelegate(application)
    }

    private var initialized = false
    private var fullscreenShownCount = 0

    /**
     * Broadcasts carry no placement id, so callbacks for any placement, fullscreen included,
     * switch AdsFragment's banner views.
     */
    private class AdsDelegate(private val application: Application) : AATKit.Delegate {
        override fun aatkitHaveAd(placementId: Int) {
            LocalBroadcastManager
                .getInstance(application)
                .sendBroadcast(Intent("ads_ad_loaded"))
        }

        override fun aatkitNoAd(placementId: Int) {
            LocalBroadcastManager
                .getInstance(application)
                .sendBroadcast(Intent("ads_no_ad"))
        }

        override fun aatkitHaveAdForPlacementWithBannerView(
            placementId: Int,
            bannerView: BannerPlacementLayout
        ) {

        }

        override fun aatkitUnknownBundleId() {

        }

        /**
         * Broadcast as "ad_klicked", which makes AdsFragment hide the ad frame behind the in-house
         * banner.
         */
        override fun aatkitPauseForAd(placementId: Int) {
            LocalBroadcastManager
                .getInstance(application)
                .sendBroadcast(Intent("ad_klicked"))
        }

        override fun aatkitHaveVASTAd(placementId: Int, data: VASTAdData) {
        }

        override fun aatkitResumeAfterAd(placementId: Int) {
        }

        /**
         * An empty placement is reported the same way as no ad, so the fragment shows its in-house
         * banner.
         */
        override fun aatkitShowingEmpty(placementId: Int) {
            LocalBroadcastManager
                .getInstance(application)
                .sendBroadcast(Intent("ads_no_ad"))
        }

        override fun aatkitUserEarnedIncentive(placementId: Int, reward: AATKitReward?) {
        }

        override fun aatkitObtainedAdRules(hasAdRules: Boolean) {
        }
    }

    private fun isAdTrackingLimited(context: Context): Boolean {

        // Without Play services, tracking counts as not limited, so the preference decides.
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) != ConnectionResult.SUCCESS) {
            return false
        }

        return try {
            // getAdvertisingIdInfo blocks and can throw, for example on the main thread; any
            // exception is logged and read as not limited.
            AdvertisingIdClient.getAdvertisingIdInfo(context).isLimitAdTrackingEnabled
        } catch (e: Exception) {
            Timber.e(e)
            false
        }
    }

    private fun computeConsent(): NonIABConsent {
        val personalizedAdsAccess = PreferenceKeys.appStore()
        // Defaults to true, so an unset preference gives OBTAINED.
        return when (personalizedAdsAccess.isPersonalizedAdsEnabled(StepsApp.getInstance().applicationContext, true)) {
            true -> NonIABConsent.OBTAINED
            false -> NonIABConsent.WITHHELD
        }
    }

    private class ConsentDelegate : VendorConsent.VendorConsentDelegate {
        /**
         * AATKit and every ad network get the same answer from the one stored preference.
         */
        override fun getConsentForAddapptr(): NonIABConsent {
            return computeConsent()
        }

        override fun getConsentForNetwork(network: AdNetwork): NonIABConsent {
            return computeConsent()
        }
    }

    enum class FullscreenAdType {
        DEFAULT,
        TEST_AD,
        POPUP_DAILY_GOALS_UPGRADE,
        POPUP_WEEKLY_REPORT,
        POPUP_WEEKLY_PROGRESS,
        POPUP_GOAL_ACHIEVED,
    }
}
