// Stand-in for the ad mediation SDK's DFP helper (the SDK is not served by Maven Central): no child account is
// configured, so the key stays as it is.
package com.taltator.addapptr.internal.ad.networkhelpers

object DFPHelper {
    @JvmStatic
    fun addChildAccountIdToKey(adId: String) = adId
}
