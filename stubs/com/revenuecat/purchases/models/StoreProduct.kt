// Stand-in for the RevenueCat purchases SDK's store models (see ../Purchases.kt): a product of the Play store,
// with its Play Billing details where the store gave them.
package com.revenuecat.purchases.models

import com.android.billingclient.api.SkuDetails

class StoreProduct(val sku: String, val details: SkuDetails?)

class StoreTransaction(val orderId: String?, val skus: List<String>)

object StoreProductHelpers {
    @JvmStatic
    fun getSkuDetails(product: StoreProduct): SkuDetails? = product.details
}

val StoreProduct.skuDetails: SkuDetails?
    get() = StoreProductHelpers.getSkuDetails(this)
