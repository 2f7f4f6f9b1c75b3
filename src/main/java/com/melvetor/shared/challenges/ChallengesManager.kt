package com.melvetor.shared.challenges

interface ChallengesManager {
    val isOptedIn: Boolean
    fun setOptedIn(optedIn: Boolean)
    val isRegionSupported: Boolean

    val region: String?
    fun setRegion(region: String?)

    /**
     * Kept apart from region, which has its own setter.
     */
    fun setSupportedRegions(regions: List<String>?)
    val supportedRegions: List<String>?

    /**
     * Challenges are offered where the active region (a country code) is one of supportedRegions.
     */
    fun isAvailable(): Boolean = supportedRegions?.contains(region) == true
    val isEnabled get() = isAvailable()
    fun getCountry() = region
}
