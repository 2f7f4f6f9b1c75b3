/*
 * Adapts the raw goal DAO to the shared AchievementGoalDao interface. It passes the same dao and
 * mapper to MappedDao for generic persistence.
 */
package achievement

import achievements.AchievementGoal
import achievements.AchievementTemplate
import app.challenges3.Challenge
import app.database.dao.MappedDao
import com.melvetor.database.room.base.RoomMapper
import com.melvetor.shared.achievements.AchievementGoalDao

class AchievementGoalRoomDao(
    private val dao: AchievementGoalBaseDao,
    private val mapper: RoomMapper<AchievementGoal, AchievementGoalEntity>
) : MappedDao<AchievementGoal, AchievementGoalEntity>(dao, mapper), AchievementGoalDao {

    /**
     * Queries rows by the template's id and the challenge's id, then turns each row into a model
     * through mapper.toEntity. No rows gives an empty list.
     */
    override suspend fun getGoals(template: AchievementTemplate, challenge: Challenge): List<AchievementGoal> {
        return dao.findGoals(template.id, challenge.id).map(mapper::toEntity)
    }

    override fun List<AchievementGoalEntity>.asArray() = toTypedArray()
}
