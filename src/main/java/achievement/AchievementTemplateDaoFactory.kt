/*
 * Builds the shared AchievementTemplateDao from a Room database and gives it a goal DAO, so
 * templates it loads come back with their goals.
 */
package achievement

import app.database.RoomDatabaseBase
import com.melvetor.shared.achievements.AchievementTemplateDao
import com.melvetor.shared.database.Database

object AchievementTemplateDaoFactory {
    fun createTemplateDao(database: Database): AchievementTemplateDao {
       // The goal DAO factory does the same cast on the same database, so both reject a non-Room
       // database.
       val roomDatabase = (database as? RoomDatabaseBase)?.build() ?: throw IllegalArgumentException("Database is no room database")
        return AchievementTemplateRoomDao(
            dao = roomDatabase.achievementTemplateDao(),
            mapper = AchievementTemplateMapper(),
            goalDao = AchievementGoalDaoFactory.createGoalDao(database)
        )
    }
}
