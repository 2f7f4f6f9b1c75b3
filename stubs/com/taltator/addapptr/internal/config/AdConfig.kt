// Stand-in for the ad mediation SDK's ad network configuration (the SDK is not served by Maven Central).
package com.taltator.addapptr.internal.config

import com.taltator.addapptr.AdNetwork

class AdConfig(private val network: AdNetwork) {
    fun getNetwork() = network
}
