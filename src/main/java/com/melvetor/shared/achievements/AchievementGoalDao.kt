/*
 * Extends the generic Dao for AchievementGoal with a suspending lookup of goals by achievement
 * template and challenge together.
 */
package com.melvetor.shared.achievements

import achievements.AchievementGoal
import achievements.AchievementTemplate
import app.challenges3.Challenge
import com.melvetor.shared.database.Dao

interface AchievementGoalDao: Dao<AchievementGoal> {
    suspend fun getGoals(achievementTemplate: AchievementTemplate, challenge: Challenge): List<AchievementGoal>
}
