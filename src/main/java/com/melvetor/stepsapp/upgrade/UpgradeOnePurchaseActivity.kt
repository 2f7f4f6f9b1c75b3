/*
 * Runs a one-time upgrade screen that shows an upgrade fragment and a purchase button, starts a
 * purchase on click and plays timed feedback afterwards. A click disables the button, shows a
 * spinner and hands off to PurchaseManager. When the superclass hooks onNotPro or onProConfirmed
 * run, a chain of delayed main-thread posts first shows a cross or check icon. After a failure the
 * button is restored; after a success the purchase is logged and the activity closes. onResume and
 * onActivityResult close the screen early whenever premium is already held.
 */
package com.melvetor.stepsapp.upgrade

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import appstate.PremiumActivity
import app.upgrade.ui.PurchaseManager
import app.upgrade.ui.UpgradeFragment
import app.util.AppInfo
import app.util.StoreType
import app.util.UsageTracker
import app.util.ViewVisibility
import com.android.billingclient.api.SkuDetails
import com.revenuecat.purchases.models.skuDetails
import com.melvetor.stepsapp.R
import com.melvetor.stepsapp.StepsApp
import com.melvetor.stepsapp.ViewIds

/**
 * skuDetails is filled by showUpgradeButton and read later by onProConfirmed for the logged price,
 * so it holds whatever lifetime product was last shown.
 */
class UpgradeOnePurchaseActivity : appstate.PremiumActivity(), UpgradeButton {
    private val upgradeFragment: UpgradeFragment = UpgradeFragment(this)
    private var skuDetails: SkuDetails? = null

    override fun onNotPro() {
        super.onNotPro()
        showFailureFeedback()
    }

    /**
     * Price is whole currency units by Long division of micros, e.g. 4,990,000 micros gives 4. It
     * falls back to 1 and an empty currency when no product was loaded.
     */
    override fun onProConfirmed() {
        super.onProConfirmed()
        trackPurchase(skuDetails?.priceAmountMicros?.div(1000000) ?: 1L, skuDetails?.priceCurrencyCode ?: "")
        showSuccessFeedback()
    }

    override fun showTrialButton() {
        findViewById<Button>(ViewIds.button).setText(R.string.upgrade)
    }

    /**
     * Only the RevenueCat provider appends a price. With no offerings the label becomes the
     * upgrade text followed by a space and an empty price.
     */
    override fun showUpgradeButton() {
        findViewById<Button>(ViewIds.button).setText(getString(R.string.upgrade))
        if (StepsApp.purchaseProvider === StoreType.REVENUECAT) {
            var price: String? = ""
            if (StepsApp.offerings == null) {
                skuDetails = null
            } else {
                skuDetails = StepsApp.offerings?.current?.lifetime?.product?.skuDetails
                price = skuDetails?.price
            }
            findViewById<Button>(ViewIds.button).text = String.format("%s %s", getString(R.string.upgrade), price)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (hasPremium()) finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Wired before the fragment transaction so the fragment can reach this button handler from
        // its first use.
        upgradeFragment.upgradeButton = this
        PremiumActivity.setTrackingSource(intent?.extras?.getString("event"))
        setContentView(R.layout.activity_one_purchase)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.setTitle(R.string.upgrade)
        setSupportActionBar(toolbar)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_close_24dp)
        supportActionBar?.setDisplayShowTitleEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.upgrade_fragment, upgradeFragment)
        transaction.commit()
        findViewById<Button>(ViewIds.button).setOnClickListener { view -> onUpgradeClicked(this@UpgradeOnePurchaseActivity, view) }
    }

    override fun onResume() {
        super.onResume()
        if (hasPremium()) finish()
        // While the spinner is visible a purchase is in flight and the button text was cleared on
        // purpose, so it is not rebuilt here.
        if (findViewById<ProgressBar>(ViewIds.progress).visibility != View.VISIBLE) showUpgradeButton()
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return false
    }

    /**
     * Logs only once premium is confirmed. The event name comes from the launching intent,
     * defaulting to "Pro_Upgrade", and is keyed by major version. With version 3 the keys are
     * "version_3" and, if a goal type was passed, "version_3_goals".
     */
    private fun trackPurchase(price: Long, currency: String) {
        var event: String?
        if (!hasPremium()) return
        var goalType: String? = null
        try {
            event = intent?.extras?.getString("event")
            goalType = intent?.extras?.getString("goalType")
        } catch (e: Exception) {
            event = "Pro_Upgrade"
        }
        if (event == null) event = "Pro_Upgrade"
        val eventParams: MutableMap<String, String> = HashMap()
        val majorVersion = AppInfo.majorVersion
        eventParams["version_$majorVersion"] = event
        if (goalType != null && !TextUtils.isEmpty(goalType)) {
            eventParams["version_" + majorVersion + "_goals"] = goalType
        }
        UsageTracker.logPurchase(price, currency, "StepsApp_PRO", event, eventParams)
    }

    /**
     * Waits 2 s before the cross icon, then 1 s more before the button resets, so a failure is
     * visible for about 3 s in total.
     */
    private fun showFailureFeedback() {
        val activity: UpgradeOnePurchaseActivity = this
        Handler(Looper.getMainLooper()).postDelayed(Runnable { showFailureIcon(activity) }, 2000)
    }

    /**
     * Waits 1 s before the check icon, then 2 s before closing.
     */
    private fun showSuccessFeedback() {
        val activity: UpgradeOnePurchaseActivity = this
        Handler(Looper.getMainLooper()).postDelayed(Runnable { showSuccessIcon(activity) }, 1000)
    }

    private fun showFailureIcon(activity: UpgradeOnePurchaseActivity) {
        ViewVisibility.hide(activity.findViewById<ProgressBar>(ViewIds.progress))
        activity.findViewById<AppCompatImageView>(ViewIds.result).setImageResource(R.drawable.ic_close_24dp)
        ViewVisibility.show(activity.findViewById<AppCompatImageView>(ViewIds.result))
        Handler(Looper.getMainLooper()).postDelayed(Runnable { resetButtonAfterFailure(activity) }, 1000)
    }

    private fun resetButtonAfterFailure(activity: UpgradeOnePurchaseActivity) {
        activity.findViewById<Button>(ViewIds.button).setBackground(ContextCompat.getDrawable(activity.findViewById<Button>(ViewIds.button).getContext(), R.drawable.background_button_round))
        activity.findViewById<Button>(ViewIds.button).setClickable(true)
        ViewVisibility.hide(activity.findViewById<AppCompatImageView>(ViewIds.result))
        // Runs after the manual reset so the fragment gets the last say on the button's final
        // state.
        activity.upgradeFragment.configureButton()
    }

    private fun showSuccessIcon(activity: UpgradeOnePurchaseActivity) {
        ViewVisibility.hide(activity.findViewById<ProgressBar>(ViewIds.progress))
        activity.findViewById<AppCompatImageView>(ViewIds.result).setImageResource(R.drawable.ic_check)
        ViewVisibility.show(activity.findViewById<AppCompatImageView>(ViewIds.result))
        Handler(Looper.getMainLooper()).postDelayed(Runnable { finishAfterSuccess(activity) }, 2000)
    }

    private fun finishAfterSuccess(activity: UpgradeOnePurchaseActivity) {
        activity.finish()
    }

    /**
     * Without premium, the button is greyed, made unclickable and emptied and the spinner shown,
     * so it cannot fire twice until a feedback chain resets it. With premium the screen simply
     * closes.
     */
    private fun onUpgradeClicked(activity: UpgradeOnePurchaseActivity, view: View) {
        if (!activity.hasPremium()) {
            activity.findViewById<Button>(ViewIds.button).setBackground(ContextCompat.getDrawable(activity, R.drawable.background_button_round_deactivated))
            activity.findViewById<Button>(ViewIds.button).setClickable(false)
            ViewVisibility.show(activity.findViewById<ProgressBar>(ViewIds.progress))
            activity.findViewById<Button>(ViewIds.button).setText("")
            PurchaseManager.purchase(activity, PurchaseManager.offeringId)
        } else {
            activity.finish()
        }
    }

    companion object
}
