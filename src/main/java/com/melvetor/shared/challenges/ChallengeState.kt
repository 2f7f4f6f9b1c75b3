package com.melvetor.shared.challenges

interface ChallengeState {
    /**
     * Every figure is nullable, so callers must handle a missing value for each one.
     */
    val currentSteps: Int?
    val goalSteps: Int?
    val rank: Int?
    val points: Int?
    val total: Int?
}
