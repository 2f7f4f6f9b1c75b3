/*
 * Builds the shared AchievementGoalDao by unwrapping a Room database and pairing its raw goal DAO
 * with an AchievementGoalMapper.
 */
package achievement

import app.database.RoomDatabaseBase
import com.melvetor.shared.achievements.AchievementGoalDao
import com.melvetor.shared.database.Database

object AchievementGoalDaoFactory {
    fun createGoalDao(database: Database): AchievementGoalDao {
        // Any Database that is not a RoomDatabaseBase fails here with IllegalArgumentException.
        val roomDatabase = (database as? RoomDatabaseBase)?.build() ?: throw IllegalArgumentException("Database is no room database")
        return AchievementGoalRoomDao(
            dao = roomDatabase.achievementGoalDao(),
            mapper = AchievementGoalMapper()
        )
    }
}
