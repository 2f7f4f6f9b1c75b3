package com.melvetor.shared.challenges

interface ChallengesManager {
    val isOptedIn: Boolean
    fun setOptedIn(optedIn: Boolean)
    val isNotificationsEnabled: Boolean

    val activeChallengeId: ChallengeIdString?
    fun setActiveChallenge(challengeId: ChallengeIdString?)

    /**
     * Kept apart from activeChallengeId, which has its own setter.
     */
    fun setChallenges(challenges: List<ChallengeIdString>?)
    val challengeIds: List<ChallengeIdString>?

    /**
     * Challenges are offered where the active region (a country code) is one of challengeIds.
     */
    fun isAvailable(): Boolean = challengeIds?.contains(activeChallengeId) == true
    val isEnabled get() = isAvailable()
    fun getCountry() = activeChallengeId
}
