/*
 * Builds a UserChallengeRepository for a database. It pairs the database's Room achievement DAO
 * with a challenge mapper built on a creator mapper, and with a template DAO taken from the same
 * database.
 */
package app.challenges2

import com.melvetor.shared.challenges.UserChallengeDao
import com.melvetor.shared.database.Database
import achievement.AchievementTemplateDaoFactory
import app.database.RoomDatabaseBase

object ChallengeDaoFactory {
    fun createUserChallengeDao(database: Database): UserChallengeDao {
        // Only a RoomDatabaseBase qualifies; any other database, or a null achievementDao, ends in
        // IllegalArgumentException.
        val uniqueId = when (database) {
            is RoomDatabaseBase -> database.build()
            else -> null
        }?.achievementDao ?: throw IllegalArgumentException("Database is no room database")

        val creatorMapper = CreatorMapper()
        val challengeMapper = UserChallengeMapper(creatorMapper)

        val templateDao = AchievementTemplateDaoFactory.createTemplateDao(database)

        return UserChallengeRepository(uniqueId, challengeMapper, templateDao)
    }

}
