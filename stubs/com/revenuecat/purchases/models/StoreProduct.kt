// Stand-in for the RevenueCat purchases SDK's store models (see ../Purchases.kt): a product of the Play store,
// with its Play Billing details where the store gave them.
package com.revenuecat.purchases.models

import com.android.billingclient.api.SkuDetails

class StoreProduct(val sku: String, val details: SkuDetails?) {
    /** The formatted price and the price in micros, as the store gave them (none without details). */
    val price: String? get() = details?.price
    val priceAmountMicros: Long get() = details?.priceAmountMicros ?: 0L
}

class StoreTransaction(val orderId: String?, val skus: List<String>)

object StoreProductHelpers {
    @JvmStatic
    fun getSkuDetails(product: StoreProduct): SkuDetails? = product.details
}

val StoreProduct.skuDetails: SkuDetails?
    get() = StoreProductHelpers.getSkuDetails(this)
