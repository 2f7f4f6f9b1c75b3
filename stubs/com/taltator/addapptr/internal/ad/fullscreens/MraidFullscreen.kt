// Stand-in for the ad mediation SDK's MRAID fullscreen ad (the SDK is not served by Maven Central): it keeps the
// creative it is given and shows nothing.
package com.taltator.addapptr.internal.ad.fullscreens

import com.taltator.addapptr.internal.ad.Ad

abstract class MraidFullscreen : Ad() {
    private var creative: String? = null

    protected fun onAdLoaded(creative: String, baseUrl: String?) {
        this.creative = creative
        notifyListenerThatAdWasLoaded()
    }
}
