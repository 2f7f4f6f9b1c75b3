// Stand-in for the AdColony SDK (not served by Maven Central): it keeps the options and zones it is configured
// with and shows no ads.
package com.adcolony.sdk

import android.app.Activity

object AdColony {
    var appOptions: AdColonyAppOptions? = null
        private set
    var zoneIds: List<String?> = emptyList()
        private set

    @JvmStatic
    fun configure(activity: Activity, options: AdColonyAppOptions, appId: String, vararg zoneIds: String?): Boolean {
        appOptions = options
        this.zoneIds = zoneIds.toList()
        return true
    }
}

class AdColonyAppOptions {
    val privacyFrameworksRequired = HashMap<String, Boolean>()
    val privacyConsentStrings = HashMap<String, String>()

    fun setPrivacyFrameworkRequired(framework: String, required: Boolean): AdColonyAppOptions {
        privacyFrameworksRequired[framework] = required
        return this
    }

    fun setPrivacyConsentString(framework: String, consent: String): AdColonyAppOptions {
        privacyConsentStrings[framework] = consent
        return this
    }

    companion object {
        const val GDPR = "GDPR"
    }
}
