/*
 * Gives premium screens a base activity that decides whether the local user holds premium and
 * reports upgrade analytics. On create it loads the stored user and builds a theme wrapper that
 * matches the accent colour. When RevenueCat is the purchase provider, it also fetches customer
 * info off the main thread. handleCustomerInfo maps active entitlements onto the shared
 * PremiumState and StepsApp flags, and falls back to a direct Play Billing connection when no
 * entitlement is active or the fetch fails. Subclasses learn the outcome through the
 * onProConfirmed and onNotPro hooks, and trackUpgradePremium reads the same shared flags to pick
 * one analytics event; it is called from onCreate and again at the end of handleCustomerInfo.
 */
package appstate

import android.content.Context
import android.net.ConnectivityManager
import android.os.Bundle
import android.text.TextUtils
import android.view.ContextThemeWrapper
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.my.hi.steps.R
import com.revenuecat.purchases.CustomerInfo
import com.revenuecat.purchases.PeriodType
import com.revenuecat.purchases.PurchaserInfo
import com.revenuecat.purchases.PurchasesError
import com.revenuecat.purchases.Purchases
import com.revenuecat.purchases.getCustomerInfoWith
import com.revenuecat.purchases.getPurchaserInfoWith
import com.revenuecat.purchases.interfaces.UpdatedCustomerInfoListener
import com.revenuecat.purchases.models.StoreProductHelpers
import com.melvetor.stepsapp.StepsApp
import com.melvetor.stepsapp.account.LocalUser
import com.melvetor.stepsapp.onboarding.OnBoardingActivity
import ads.AdsManager
import app.upgrade.ui.PurchaseManager
import app.util.UsageTracker
import app.util.AppInfo
import app.util.PremiumState
import app.util.StateSaver
import app.util.StoreType
import app.util.SubscriptionPeriod
import app.util.ThemePalette
import app.prefs.PreferenceKeys
import com.melvetor.stepsapp.account.LocalUserStore
import org.jetbrains.anko.doAsync
import timber.log.Timber
import java.util.Date

/**
 * As an UpdatedCustomerInfoListener, pushed customer info goes through onReceived into the same
 * handleCustomerInfo path as the explicit fetch.
 */
open class PremiumActivity : AppCompatActivity(), UpdatedCustomerInfoListener {

    /**
     * Loaded in onCreate and reloaded in every onResume, so a pro flag saved elsewhere while
     * paused is picked up; hasPremium and all billing callbacks read this field.
     */
    lateinit var localUser: LocalUser
    /**
     * Built once in onCreate from the current accent colour, for subclasses to inflate themed
     * views with.
     */
    lateinit var wrapper: ContextThemeWrapper

    override fun onResume() {
        super.onResume()
        AdsManager.resumeAds(this)
        localUser = LocalUserStore.get(this)
        // Copies the freshly loaded pro flag to StepsApp so code without an activity reference can
        // read it.
        StepsApp.isProCached = localUser.isPro
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        localUser = LocalUserStore.get(this)
        wrapper = createThemedWrapper()
        if (StepsApp.purchaseProvider == StoreType.REVENUECAT) {
            // The RevenueCat fetch runs in the background, and its callbacks later call either
            // startBillingConnection or handleCustomerInfo on this activity.
            doAsync {
                syncCustomerInfo(this@PremiumActivity)
            }
        }
        // Runs with whatever premium state is already stored; it returns at once for users who are
        // not pro.
        trackUpgradePremium()
        // The saved bundle is not handed to the superclass, so the framework restores no saved
        // view or fragment state.
        super.onCreate(null)
    }

    fun createThemedWrapper(): ContextThemeWrapper {
        return createThemedContext(this)
    }

    /**
     * False when there is no active network; true also while a connection is still being set up.
     */
    fun isNetworkAvailable(): Boolean {
        val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetworkInfo = connectivityManager.activeNetworkInfo
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting
    }

    /**
     * Asks the billing client for subscription purchases. A purchase in state 1 marks the user
     * pro, saves the user, sets subscribed and fires onProConfirmed. Otherwise the user is cleared
     * to non-pro and re-initialised through StepsApp.initUser.
     */
    private fun queryPurchases(billingClient: BillingClient) {
        billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS) { _, purchases ->
            if (purchases.firstOrNull { purchase -> purchase.purchaseState == 1 } != null) {
                // Already subscribed: skips the save and the hook, so onProConfirmed is not fired
                // twice for the same state.
                if (PremiumState.subscribed) {
                    return@queryPurchasesAsync
                }
                localUser.isPro = true

                LocalUserStore.save(applicationContext, localUser)
                PremiumState.subscribed = true
                onProConfirmed()
            }else {
                // The hook runs before isPro and subscribed are cleared, so an override still sees
                // the previous values.
                onNotPro()
                localUser.isPro = false
                PremiumState.subscribed = false
                StepsApp.initUser(this, localUser)
            }
        }
    }

    override fun onPause() {
        AdsManager.pauseAds(this)
        super.onPause()
        // Persists in-memory pro changes made by billing callbacks so they survive a restart.
        localUser.saveLocalUserState(this)
        StateSaver.saveState(this)
    }

    /**
     * Fallback check against the Play store directly. Each call builds a new client, and its
     * purchase-update listener ignores results because this path only reads existing purchases.
     * Setup failures and disconnects are logged and not retried.
     */
    fun startBillingConnection() {
        val purchasesUpdatedListener = PurchasesUpdatedListener { _, _ ->
        }
        val billingClient = BillingClient.newBuilder(this).setListener(purchasesUpdatedListener).enablePendingPurchases().build()
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    System.out.println("BILLING | startConnection | RESULT OK")

                    billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP) { billingResult, purchaseHistoryRecords ->
                        if (purchaseHistoryRecords != null && purchaseHistoryRecords.firstOrNull { x -> x.skus.contains(PurchaseManager.getOfferingId()) } != null) {
                            localUser.isPro = true
                            LocalUserStore.save(applicationContext, localUser)
                            // Lifetime users are marked not subscribed, so none of the
                            // subscription branches in trackUpgradePremium can match for them.
                            PremiumState.lifetimePremium = true
                            PremiumState.subscribed = false
                            onProConfirmed()
                        } else {
                            queryPurchases(billingClient)
                        }
                    }
                } else {
                    System.out.println("BILLING | startConnection | RESULT: " + billingResult.responseCode)
                }
            }

            override fun onBillingServiceDisconnected() {
                System.out.println("BILLING | onBillingServiceDisconnected | DISCONNECTED")
            }

        })
    }

    /**
     * Reads only the cached local flag; no store or network call is made.
     */
    fun hasPremium(): Boolean = localUser.isPro

    /**
     * Default no-op hooks; subclasses override them to react when billing confirms or denies
     * premium.
     */
    open fun onProConfirmed() {}
    open fun onNotPro() {}

    /**
     * Reports at most one subscription event per call. The choice uses PremiumState,
     * StepsApp.consentState, renew, and two persisted booleans read through isSyncEnabled and
     * isSyncWifiOnly. Each branch sets its flags before tracking, so a later call no longer
     * matches that branch. Example: monthly, trialEnded false, isSyncEnabled false, renew false
     * logs sub_freeTotrial_m_inApp and sub_freeTotrial_m_sum and sets isSyncEnabled.
     */
    private fun trackUpgradePremium(renew: Boolean = false) {
        if (!hasPremium()) {
            return
        }
        val isTrialUsed = PreferenceKeys.packageStore().isSyncEnabled(this, false)
        val isPaidUsed = PreferenceKeys.packageStore().isSyncWifiOnly(this, false)
        var eventExtra: String?
        var goalType: String? = null
        try {
            // The intent extras name where the upgrade started; when they are missing or reading
            // them throws, the event falls back to "Premium_Upgrade".
            eventExtra = intent?.extras?.getString("event")
            goalType = intent?.extras?.getString("goalType")
        } catch (e: Exception) {
            eventExtra = "Premium_Upgrade"
        }
        val event: String = eventExtra ?: "Premium_Upgrade"

        // Filled in by the purchaser info callback below
        var skuDetails: SkuDetails? = null
        // With RevenueCat as provider but no offerings loaded, nothing is tracked, because the
        // price lookups below need the offerings.
        if (StepsApp.purchaseProvider == StoreType.REVENUECAT && StepsApp.offerings == null) {
            return
        }
        // The success callback sets skuDetails from the offering product that matches the active
        // subscription id: monthly trial, monthly, then annual. The track calls below pass
        // whatever skuDetails holds when they run, and a null value logs the event without a
        // price.
        Purchases.sharedInstance.getPurchaserInfoWith(
            { error: PurchasesError ->
                Timber.d("Premium tracking failed. Will try later. " + error.message)
            }
        ) { purchaserInfo: PurchaserInfo ->
            if (purchaserInfo.activeSubscriptions.contains("stepsapp_pedometer_premium_1_monthtrial_tier1")) {
                skuDetails = PurchaseManager.getMonthlyTrialOffering()?.monthly?.product?.let {
                    StoreProductHelpers.getSkuDetails(
                        it
                    )
                }

            } else if(purchaserInfo.activeSubscriptions.contains("stepsapp_pedometer_premium_1_month")) {
                skuDetails =
                    PurchaseManager.getOffering()?.monthly?.product?.let {
                        StoreProductHelpers.getSkuDetails(
                            it)
                    }

            } else if(purchaserInfo.activeSubscriptions.contains("stepsapp_pedometer_premium_1_year")) {

                skuDetails = PurchaseManager.getOffering()?.annual?.product?.let {
                    StoreProductHelpers.getSkuDetails(
                        it
                    )
                }
            }
        }

        // Trial start: monthly, trial not ended, trial not yet reported, and not a renewal. The
        // event suffix depends on whether this is the onboarding screen.
        if (PremiumState.subscribed && StepsApp.consentState == SubscriptionPeriod.MONTHLY && !PremiumState.trialEnded && !isTrialUsed && !renew) {
            val details = if (this is OnBoardingActivity) {
                "_onboard"
            } else {
                "_inApp"
            }

            val subscriptionText = "sub_freeTotrial_m$details"
            PreferenceKeys.packageStore().setSyncEnabled(this, true)

            // free trial start (specific product)
            track(subscriptionText, event, goalType)
            // free trial start
            track("sub_freeTotrial_m_sum", event, goalType)


        } else if (PremiumState.subscribed && StepsApp.consentState == SubscriptionPeriod.MONTHLY && PremiumState.trialEnded && isTrialUsed && !isPaidUsed && !renew) {
            //trial to paid conversion
            PreferenceKeys.packageStore().setSyncWifiOnly(this, true)
            // Trial-to-paid: the trial was reported earlier but paid was not, so only the paid
            // flag is set here.
            track("sub_trialTopaid_m", event, goalType, skuDetails)
        } else if (PremiumState.subscribed && StepsApp.consentState == SubscriptionPeriod.MONTHLY && PremiumState.trialEnded && !isTrialUsed && !isPaidUsed && !renew) {
            //direct paid conversion
            PreferenceKeys.packageStore().setSyncEnabled(this, true)
            PreferenceKeys.packageStore().setSyncWifiOnly(this, true)
            // Direct monthly purchase with no trial: both flags are set, so neither the trial nor
            // the trial-to-paid branch can match later.
            track("sub_directTopaid_m", event, goalType, skuDetails)
        } else if (PremiumState.subscribed && StepsApp.consentState == SubscriptionPeriod.YEARLY && PremiumState.trialEnded && !isTrialUsed && !isPaidUsed && !renew) {
            //direct paid conversion
            PreferenceKeys.packageStore().setSyncEnabled(this, true)
            PreferenceKeys.packageStore().setSyncWifiOnly(this, true)
            // Same as the monthly direct branch, but for yearly, and it passes isUnit as true.
            track("sub_directTopaid_y", event, goalType, skuDetails, true)

        } else if (PremiumState.subscribed && (renew) && isPaidUsed) {
            // Renewals are reported only after a paid conversion was recorded;
            // SubscriptionPeriod.NONE, used for lifetime, logs nothing.
            if (StepsApp.consentState == SubscriptionPeriod.MONTHLY) {
                track("sub_renew_m", event, goalType, skuDetails)
            } else if (StepsApp.consentState == SubscriptionPeriod.YEARLY) {
                track("sub_renew_y", event, goalType, skuDetails)
            }
        }
    }

    /**
     * Sends one e-commerce event. The properties map stores the event under
     * "version_<majorVersion>", the goal type under a "_goals" key when it is non-blank, and the
     * price text. An empty subscriptionText returns before anything is logged.
     */
    private fun track(
        subscriptionText: String,
        event: String,
        goalType: String?,
        skuDetails: SkuDetails? = null,
        isUnit: Boolean = false
    ) {
        val constantTrackingProperties: MutableMap<String, String> = HashMap()
        val majorVersion = AppInfo.majorVersion
        constantTrackingProperties["version_" + majorVersion] =
            event
         if (goalType != null && !TextUtils.isEmpty(goalType)) {
            constantTrackingProperties["version_" + majorVersion + "_" + "goals"] =
                goalType
        }
        // A Kotlin template of a null value gives the text "null", so events without skuDetails
        // carry price "null".
        constantTrackingProperties["price"] = "${skuDetails?.price}"
        val goal: String
        if(subscriptionText.isEmpty()){
            return
        } else {
            goal = subscriptionText
        }
        val purchase: String = event

        var priceValue: Long = 0

        if(skuDetails != null) {

            // The billing price is in micros, so a price of 4.99 arrives as 4990000.
            priceValue = skuDetails.priceAmountMicros
            UsageTracker.logEcommercePurchase(applicationContext, goal, purchase, priceValue, skuDetails.priceCurrencyCode, constantTrackingProperties, isUnit )
            Timber.e("tracking: " + goal + " " + purchase + " " + priceValue + " " + skuDetails.priceCurrencyCode + " " + constantTrackingProperties)
        }else{
            UsageTracker.logEcommercePurchase(applicationContext, goal, purchase, attributes = constantTrackingProperties)
            Timber.e("tracking: " + goal + " " + purchase + " " + constantTrackingProperties)
        }
    }

    companion object {

        private var currentSource: String? = "None"

        /**
         * Stored in the companion, so the value is shared by every instance of the activity.
         */
        fun setTrackingSource(source: String?) {
            currentSource = source
        }

        @JvmStatic
        fun syncCustomerInfo(activity: PremiumActivity?) {
            if (StepsApp.purchaseProvider == StoreType.REVENUECAT) {
                Purchases.sharedInstance.getCustomerInfoWith(
                    { activity?.startBillingConnection() },
                    { customerInfo: CustomerInfo -> activity?.handleCustomerInfo(customerInfo) }
                )
            }
        }

        @JvmStatic
        fun createThemedContext(context: Context): ContextThemeWrapper {
            // The plain blue accent is swapped for its icon variant
            if (ThemePalette.forTheme(context).accentColor == ContextCompat.getColor(
                    context,
                    R.color.ST_blue
                )
            ) {
                ThemePalette.forTheme(context).accentColor = ContextCompat.getColor(
                    context,
                    R.color.ST_blue_icon_color
                )
            }
            var wrapper = ContextThemeWrapper(context, R.style.DefaultTheme)
            if (ThemePalette.forTheme(context).accentColor == ContextCompat.getColor(
                    context,
                    R.color.ST_red
                )
            ) {
                wrapper = ContextThemeWrapper(context, R.style.RedTheme)
            }
            if (ThemePalette.forTheme(context).accentColor == ContextCompat.getColor(
                    context,
                    R.color.ST_orange
                )
            ) {
                wrapper = ContextThemeWrapper(context, R.style.OrangeTheme)
            }
            if (ThemePalette.forTheme(context).accentColor == ContextCompat.getColor(
                    context,
                    R.color.ST_green
                )
            ) {
                wrapper = ContextThemeWrapper(context, R.style.GreenTheme)
            }
            if (ThemePalette.forTheme(context).accentColor == ContextCompat.getColor(
                    context,
                    R.color.ST_purple
                )
            ) {
                wrapper = ContextThemeWrapper(context, R.style.PinkTheme)
            }
            if (ThemePalette.forTheme(context).accentColor == ContextCompat.getColor(
                    context,
                    R.color.ST_pink
                )
            ) {
                wrapper = ContextThemeWrapper(context, R.style.RoseTheme)
            }
            return wrapper
        }
    }

    override fun onReceived(customerInfo: CustomerInfo) {
        // Pushed updates take the same path as the explicit fetch in syncCustomerInfo.
        handleCustomerInfo(customerInfo)
    }

    fun handleCustomerInfo(customerInfo: CustomerInfo) {
        // With no entitlements at all, only the billing fallback runs; nothing is saved or tracked
        // on this path.
        if (customerInfo.entitlements.all.isEmpty()) {
            startBillingConnection()
            return
        }
        // The entitlements are checked in the order lifetime (offering id), monthly, then annual,
        // and the first active one decides the state.
        val pro = customerInfo.entitlements[PurchaseManager.getOfferingId()]
        val subscribedMonthly =
            customerInfo.entitlements["stepsapp_pedometer_premium_1_month"]
        val subscribedAnnual =
            customerInfo.entitlements["stepsapp_pedometer_premium_1_year"]
        val validPro = pro?.isActive ?: false
        val validSubscribedMonthly = subscribedMonthly?.isActive ?: false
        val validSubscribedAnnual = subscribedAnnual?.isActive ?: false
        var expirationDate: Long? = 0L
        val unsubscribeDetectedAt = customerInfo.entitlements["stepsapp_pedometer_premium_1_month"]?.unsubscribeDetectedAt?.time
        // A monthly unsubscribe detected at any past time marks the trial as ended.
        if (unsubscribeDetectedAt != null && unsubscribeDetectedAt < Date().time) {
            PremiumState.trialEnded = true
        }
        if (validPro) {
            // Lifetime sets consentState to NONE, so no monthly or yearly tracking branch can
            // match.
            StepsApp.consentState = SubscriptionPeriod.NONE
            PremiumState.lifetimePremium = true
            // onProConfirmed fires only when the user goes from non-pro to pro, not on every
            // refresh.
            if (!hasPremium()) {
                localUser.isPro = true
                onProConfirmed()
            }
        } else if (validSubscribedMonthly) {
            expirationDate = subscribedMonthly?.expirationDate?.time
            // trialEnded is true unless the monthly entitlement's period type is TRIAL.
            PremiumState.trialEnded = !(subscribedMonthly?.periodType?.equals(PeriodType.TRIAL) ?: false)
            StepsApp.consentState = SubscriptionPeriod.MONTHLY
            PremiumState.subscribed = true
            if (!hasPremium()) {
                localUser.isPro = true
                onProConfirmed()
            }
        } else if (validSubscribedAnnual) {
            expirationDate = subscribedAnnual?.expirationDate?.time
            StepsApp.consentState = SubscriptionPeriod.YEARLY
            PremiumState.subscribed = true
            if (!hasPremium()) {
                localUser.isPro = true
                onProConfirmed()
            }
        } else if (!validPro && !validSubscribedAnnual && !validSubscribedMonthly) {
            // No active entitlement: the Play store is asked directly, and it may still find a
            // purchase.
            startBillingConnection()
        }

        if(!PremiumState.trialEnded) {
            trackUpgradePremium(false)
        }else{
            // The expiry stored by the last call decides whether this is a renewal. A stored value
            // of 0 or the same expiry means the first report. Example: stored expiry at the end of
            // last month and a new expiry one month later gives trackUpgradePremium(true), which
            // logs sub_renew_m once the paid flag is set.
            val lastExpiry = PreferenceKeys.packageStore().getSyncInterval(this, 0L)
            if(hasPremium()) {
                if (lastExpiry == 0L || expirationDate != null && lastExpiry == expirationDate) {
                    trackUpgradePremium(false)
                } else {
                    trackUpgradePremium(true)
                }
            }
            if (expirationDate != null) {
                // In the lifetime and no-active branches, expirationDate stays 0L, so 0 is stored
                // and the next comparison counts as a first report.
                PreferenceKeys.packageStore().setSyncInterval(this, expirationDate)
            }

        }

        // The branches above change isPro only in memory; this save persists them.
        LocalUserStore.save(applicationContext, localUser)
    }
}
