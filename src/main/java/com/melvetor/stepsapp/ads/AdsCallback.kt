package com.melvetor.stepsapp.ads

/**
 * Reports whether an ad loaded or failed, with an error message on failure.
 */
interface AdsCallback {
    fun onAdLoaded()

    fun onAdFailed(error: String)
}
