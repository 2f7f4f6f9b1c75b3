// Stand-in for the ad mediation SDK's consent classes (the SDK is not served by Maven Central): a simple consent
// holds one answer for every network, a vendor consent asks the app's delegate each time.
package com.taltator.addapptr

import com.taltator.addapptr.internal.ConsentImplementation

enum class NonIABConsent {
    OBTAINED,
    WITHHELD,
    UNKNOWN,
}

enum class AdNetwork {
    ADCOLONY,
    BLUESTACK,
    DFP,
    RUBICON,
}

class SimpleConsent(val nonIABConsent: NonIABConsent) : ConsentImplementation() {
    override fun getConsentForAddapptr() = nonIABConsent

    override fun getConsentForNetwork(network: AdNetwork) = nonIABConsent
}

class VendorConsent(private val delegate: VendorConsentDelegate) : ConsentImplementation() {

    interface VendorConsentDelegate {
        fun getConsentForAddapptr(): NonIABConsent
        fun getConsentForNetwork(network: AdNetwork): NonIABConsent
    }

    override fun getConsentForAddapptr() = delegate.getConsentForAddapptr()

    override fun getConsentForNetwork(network: AdNetwork) = delegate.getConsentForNetwork(network)
}
