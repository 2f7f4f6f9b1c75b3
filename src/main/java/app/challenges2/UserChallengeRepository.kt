/*
 * Serves Challenge entities from the userchallenges DAO through the mapper, adding achievement
 * templates on reads and clearing templates after deletes.
 */
package app.challenges2

import app.challenges3.Challenge
import app.database.dao.MappedDao
import com.melvetor.database.room.base.RoomMapper
import com.melvetor.shared.achievements.AchievementTemplateDao
import com.melvetor.shared.challenges.UserChallengeDao

class UserChallengeRepository(
    dao: UserChallengeDaoBase,
    mapper: RoomMapper<Challenge, UserChallenge>,
    private val achievementTemplateDao: AchievementTemplateDao
) : MappedDao<Challenge, UserChallenge>(dao, mapper), UserChallengeDao {

    private suspend fun attachAchievements(challenge: Challenge) =
        challenge.copy(achievements = achievementTemplateDao.getTemplates(challenge))

    /**
     * Each challenge is enriched sequentially, one getTemplates call per row.
     */
    override suspend fun getAll(): List<Challenge> = super.getAll().map { attachAchievements(it) }

    override suspend fun delete(vararg challenges: Challenge) {
        super.delete(*challenges)
        // Runs only after the challenge rows are deleted, so a failing row delete skips it.
        achievementTemplateDao.delete()
    }

    override fun List<UserChallenge>.asArray(): Array<UserChallenge> = toTypedArray()
}
