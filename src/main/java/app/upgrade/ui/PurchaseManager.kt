/*
 * Buys a RevenueCat package for a premium screen, choosing the package from a product id string.
 * It also offers helpers that look up offerings in StepsApp.offerings. purchase acts only when
 * StepsApp.purchaseProvider is REVENUECAT. Results go back to the activity: an already-purchased
 * error marks the product bought and confirms pro. Any other error restarts the billing
 * connection, and success passes on the customer info.
 */
package app.upgrade.ui

import app.util.StoreType
import app.util.SubscriptionPeriod
import app.util.productAlreadyPurchased
import appstate.PremiumActivity
import com.revenuecat.purchases.Offering
import com.revenuecat.purchases.Package
import com.revenuecat.purchases.PurchasesErrorCode
import com.revenuecat.purchases.Purchases
import com.revenuecat.purchases.purchasePackageWith
import com.melvetor.stepsapp.StepsApp

class PurchaseManager {

    companion object OfferingHelper {

        private val DEFAULT_OFFERING_ID = "stepapppro"
        @JvmStatic
        fun purchase(activity: PremiumActivity, type: String) {
            if (StepsApp.purchaseProvider === StoreType.REVENUECAT) {
                val packageToBuy: Package?

                if (type == "stepsapp_pedometer_premium_1_monthtrial_tier1") {
                    // The monthly and yearly cases record the period in StepsApp.consentState even
                    // when no package is then found. The lifetime case leaves it unchanged.
                    StepsApp.consentState = SubscriptionPeriod.MONTHLY
                    packageToBuy = getMonthlyTrialOffering()?.monthly
                } else if (type == "stepsapp_pedometer_premium_1_year") {
                    StepsApp.consentState = SubscriptionPeriod.YEARLY
                    packageToBuy = getOffering()?.annual
                } else if (type == getOfferingId()) {
                    packageToBuy = StepsApp.offerings?.current?.lifetime
                } else {
                    packageToBuy = null
                }

                // A null package, whether from an unknown type or an offering that is not loaded,
                // skips the purchase with no callback to the activity.
                if (packageToBuy != null) Purchases.sharedInstance.purchasePackageWith(
                    activity = activity,
                    packageToPurchase = packageToBuy,
                    onError = { error, userCancelled ->
                        if (error.code == PurchasesErrorCode.ProductAlreadyPurchasedError) {
                            productAlreadyPurchased = true
                            activity.onProConfirmed()
                        } else {
                            activity.startBillingConnection()
                        }
                    },
                    onSuccess = { storeTransaction, customerInfo ->
                        activity.handleCustomerInfo(customerInfo)
                    }
                )
            }
        }

        fun getOfferingId(): String = DEFAULT_OFFERING_ID

        val helper: OfferingHelper get() = this
        @get:JvmName("offeringId")
        val offeringId: String get() = getOfferingId()
        @get:JvmName("monthlyTrialOffering")
        val monthlyTrialOffering: Offering? get() = getMonthlyTrialOffering()
        fun offering(): Offering? = getOffering()

        @JvmStatic
        fun getOffering(
            offering: String? = null,
        ): Offering? = if (offering.isNullOrEmpty()) {
            StepsApp.offerings?.current
        } else {
            StepsApp.offerings?.getOffering(offering)
        }

        fun getMonthlyTrialOffering(): Offering? = getOffering("monthly_trial_tier1")

    }
}
