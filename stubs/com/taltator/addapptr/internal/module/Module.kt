// Stand-in for the ad mediation SDK's device and targeting helpers (the SDK is not served by Maven Central). It
// reads no advertising id and no location, so none is sent and ad tracking counts as limited.
package com.taltator.addapptr.internal.module

import android.location.Location

object AdvertisingIdHelper {
    @JvmStatic
    fun getZeroUuid() = "00000000-0000-0000-0000-000000000000"

    @JvmStatic
    fun getAdvertisingIdString(): String? = null

    @JvmStatic
    fun isLimitAdTrackingEnabled() = true
}

object LocationUtils {
    @JvmStatic
    fun getLocation(): Location? = null
}

class TargetingInformation {
    var keywordTargetingMap: MutableMap<String, List<String>>? = null
    var contentTargetingUrl: String? = null

    fun hasKeywordTargeting() = !keywordTargetingMap.isNullOrEmpty()
}
