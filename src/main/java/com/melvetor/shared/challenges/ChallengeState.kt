/*
 * Exposes a set of read-only, nullable integer metrics for a challenge.
 */
package com.melvetor.shared.challenges

interface ChallengeState {
    val bestOfThreeAverage: Int?
    val distance: Int?
    val floors: Int?
    val stepsAverage: Int?
    val steps: Int?
}
