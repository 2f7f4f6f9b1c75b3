/*
 * Picks which numeric field of a challenge state ranks participants for a given activity and
 * scoring mode, or null where that pair has no ranking value.
 */
package app.challenges3

import com.melvetor.shared.challenges.ChallengeState

fun ChallengeState.getRankingValue(activity: ActivityType, rankingType: ScoringMode) =
    when (rankingType) {
        ScoringMode.TOTAL -> {
            when (activity) {
                ActivityType.STEPS -> steps
                ActivityType.DISTANCE -> distance
                ActivityType.FLOORS -> floors
                // Checkpoint challenges have no numeric total, so they never rank by value.
                ActivityType.CHECKPOINTS -> null
            }
        }
        // Average and best-of-three exist only for steps, so AVERAGE with DISTANCE, for example,
        // yields null.
        ScoringMode.AVERAGE -> {
            if (activity == ActivityType.STEPS) stepsAverage else null
        }
        ScoringMode.BEST_OF_THREE -> {
            if (activity == ActivityType.STEPS) bestOfThreeAverage else null
        }
    }

object ChallengeRankingValues {
    fun getRankingValue(state: ChallengeState, activity: ActivityType, rankingType: ScoringMode) =
        state.getRankingValue(activity, rankingType)
}
