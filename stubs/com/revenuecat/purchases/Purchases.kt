// Stand-in for the RevenueCat purchases SDK (no served version has the API that the code calls). It has no store
// behind it: there are no offerings and no entitlements, and every purchase ends unpaid with a store error.
package com.revenuecat.purchases

import android.app.Activity
import android.content.Context
import com.revenuecat.purchases.interfaces.ReceiveCustomerInfoCallback
import com.revenuecat.purchases.interfaces.ReceiveOfferingsCallback
import com.revenuecat.purchases.models.StoreProduct
import com.revenuecat.purchases.models.StoreTransaction
import java.util.Date

class Purchases private constructor(val configuration: PurchasesConfiguration) {

    fun getOfferings(callback: ReceiveOfferingsCallback) {
        // The callback runs synchronously inside this call, while the SDK answers asynchronously.
        callback.onReceived(Offerings(null, emptyMap()))
    }

    fun getCustomerInfo(callback: ReceiveCustomerInfoCallback) {
        callback.onReceived(CustomerInfo(EntitlementInfos(emptyMap()), emptySet()))
    }

    fun purchasePackage(activity: Activity, packageToPurchase: Package, onError: (PurchasesError, Boolean) -> Unit) {
        onError(PurchasesError(PurchasesErrorCode.StoreProblemError, "No store is available"), false)
    }

    companion object {
        /**
         * Only stored; nothing in this stub reads it, while the SDK turns debug logging on with
         * it.
         */
        @JvmStatic
        var debugLogsEnabled: Boolean = false

        @JvmStatic
        lateinit var sharedInstance: Purchases
            private set

        @JvmStatic
        fun configure(configuration: PurchasesConfiguration): Purchases =
            Purchases(configuration).also { sharedInstance = it }
    }
}

class PurchasesConfiguration private constructor(val context: Context, val apiKey: String) {
    class Builder(private val context: Context, private val apiKey: String) {
        fun build() = PurchasesConfiguration(context.applicationContext, apiKey)
    }
}

class Offerings(val current: Offering?, val all: Map<String, Offering>) {
    fun getOffering(identifier: String): Offering? = all[identifier]
}

class Offering(val identifier: String, val availablePackages: List<Package>) {
    private fun find(type: String) = availablePackages.firstOrNull { it.identifier == type }
    val monthly: Package? get() = find("\$rc_monthly")
    val annual: Package? get() = find("\$rc_annual")
    val lifetime: Package? get() = find("\$rc_lifetime")
}

class Package(val identifier: String, val product: StoreProduct)

enum class PurchasesErrorCode { StoreProblemError, PurchaseCancelledError, ProductAlreadyPurchasedError, NetworkError }

class PurchasesError(val code: PurchasesErrorCode, val message: String)

enum class PeriodType { NORMAL, INTRO, TRIAL }

class EntitlementInfo(
    val identifier: String,
    val isActive: Boolean,
    val periodType: PeriodType,
    val expirationDate: Date?,
    val unsubscribeDetectedAt: Date?,
)

class EntitlementInfos(val all: Map<String, EntitlementInfo>) {
    operator fun get(identifier: String): EntitlementInfo? = all[identifier]
}

class CustomerInfo(val entitlements: EntitlementInfos, val activeSubscriptions: Set<String>)

/** The older name of the customer info, still read by the premium tracking. */
typealias PurchaserInfo = CustomerInfo

fun Purchases.getCustomerInfoWith(onError: (PurchasesError) -> Unit = {}, onSuccess: (CustomerInfo) -> Unit) {
    getCustomerInfo(object : ReceiveCustomerInfoCallback {
        override fun onReceived(customerInfo: CustomerInfo) = onSuccess(customerInfo)
        override fun onError(error: PurchasesError) = onError(error)
    })
}

fun Purchases.getPurchaserInfoWith(onError: (PurchasesError) -> Unit = {}, onSuccess: (PurchaserInfo) -> Unit) =
    getCustomerInfoWith(onError, onSuccess)

/**
 * onSuccess is never called here, while the SDK calls it after a completed purchase.
 */
fun Purchases.purchasePackageWith(
    activity: Activity,
    packageToPurchase: Package,
    onError: (PurchasesError, Boolean) -> Unit,
    onSuccess: (StoreTransaction?, CustomerInfo) -> Unit,
) = purchasePackage(activity, packageToPurchase, onError)
