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
}
