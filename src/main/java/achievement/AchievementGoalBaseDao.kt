/*
 * Raw DAO for the achievementgoals table, adding a goal query by template id and challenge id.
 */
package achievement

import app.database.dao.RawDao

abstract class AchievementGoalBaseDao : RawDao<AchievementGoalEntity>() {
    override val tableName: String = "achievementgoals"

    abstract suspend fun findGoals(templateId: Int, challengeId: Int): List<AchievementGoalEntity>
}
