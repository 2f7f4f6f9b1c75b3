package com.melvetor.shared.challenges

interface ChallengesManager {
    val isOptedIn: Boolean
    fun setOptedIn(optedIn: Boolean)
    val isNotificationsEnabled: Boolean

    val activeChallengeId: ChallengeIdString
    fun setActiveChallengeId(id: ChallengeIdString)

    /**
     * Kept apart from activeChallengeId, which has its own setter.
     */
    fun setActiveChallenges(challenges: List<ChallengeIdString>)
    fun getActiveChallenges(): List<ChallengeIdString>
}
