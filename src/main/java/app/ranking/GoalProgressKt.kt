/*
 * Picks the stats-interval figure that matches an achievement's goal type and tests it against the
 * target.
 */
package app.ranking

import achievements.AchievementGoal
import com.melvetor.stepsapp.model.StatsInterval
import goals.GoalEntity

fun AchievementGoal.metricValue(interval: StatsInterval): Float {
    val value = when (goal) {
        GoalEntity.STEPS -> interval.steps.toFloat()
        GoalEntity.CALORIES -> interval.calories
        GoalEntity.DISTANCE -> interval.distance
        else -> 0f
    }
    return value
}

fun AchievementGoal.reachedGoal(interval: StatsInterval): Boolean {
    // A goal type outside the three listed scores 0, which reaches only targets of 0 or less.
    return metricValue(interval) >= target
}
