/*
 * Adapts the raw template DAO to the shared AchievementTemplateDao. It loads a challenge's
 * templates, then attaches each template's goals from the goal DAO.
 */
package achievement

import achievements.AchievementTemplate
import app.challenges3.Challenge
import app.database.dao.MappedDao
import com.melvetor.database.room.base.RoomMapper
import com.melvetor.shared.achievements.AchievementGoalDao
import com.melvetor.shared.achievements.AchievementTemplateDao

class AchievementTemplateRoomDao(
    private val dao: AchievementTemplateBaseDao,
    private val mapper: RoomMapper<AchievementTemplate, AchievementTemplateEntity>,
    private val goalDao: AchievementGoalDao
) : MappedDao<AchievementTemplate, AchievementTemplateEntity>(dao, mapper), AchievementTemplateDao {

    /**
     * Runs one goal query per template, one after another. For example, 3 templates take 1 + 3
     * queries. The result keeps the order returned by findTemplates.
     */
    override suspend fun getTemplates(challenge: Challenge): List<AchievementTemplate> =
        dao.findTemplates(challenge.id).map(mapper::toEntity).map { attachGoals(it, challenge) }

    override fun List<AchievementTemplateEntity>.asArray() = toTypedArray()

    /**
     * Returns a copy and leaves the template unchanged. The copy's empty goal list from the mapper
     * is replaced with the fetched goals.
     */
    private suspend fun attachGoals(template: AchievementTemplate, challenge: Challenge): AchievementTemplate {
        return template.copy(goals = goalDao.getGoals(template, challenge))
    }
}
