// Stand-in for the ad mediation SDK's consent internals (the SDK is not served by Maven Central): answers from the
// consent that the app last gave AATKit.init or AATKit.reconfigure. No IAB consent string is ever read.
package com.taltator.addapptr.internal

import com.taltator.addapptr.AATKit
import com.taltator.addapptr.AdNetwork
import com.taltator.addapptr.NonIABConsent
import com.taltator.addapptr.SimpleConsent

abstract class ConsentImplementation {

    enum class ConsentStringVersion {
        CONSENT_VERSION_2,
    }

    abstract fun getConsentForAddapptr(): NonIABConsent

    abstract fun getConsentForNetwork(network: AdNetwork): NonIABConsent
}

object ConsentHelper {

    fun isConsentRequired() = AATKit.consentRequired

    fun getConsentForNetwork(network: AdNetwork) = AATKit.consent?.getConsentForNetwork(network) ?: NonIABConsent.UNKNOWN

    fun getSimpleConsent() = (AATKit.consent as? SimpleConsent)?.nonIABConsent ?: NonIABConsent.UNKNOWN

    /** The IAB consent string; none is read here. */
    fun getConsentString(): String? = null

    fun getConsentStringVersion(): ConsentImplementation.ConsentStringVersion? = null

    fun addApptrHasConsentForAdId() = AATKit.consent?.getConsentForAddapptr() == NonIABConsent.OBTAINED
}
