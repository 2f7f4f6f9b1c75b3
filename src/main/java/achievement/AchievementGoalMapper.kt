/*
 * Converts between the AchievementGoal model and its stored row. Here toEntity reads a row into
 * the model, and toModel builds a row from the model.
 */
package achievement

import achievements.AchievementGoal
import goals.GoalEntity
import com.melvetor.database.room.base.RoomMapper

class AchievementGoalMapper : RoomMapper<AchievementGoal, AchievementGoalEntity> {
    /**
     * The goal text is read back with GoalEntity.valueOf, matching the toString form that toModel
     * writes.
     */
    override fun toEntity(entity: AchievementGoalEntity): AchievementGoal = AchievementGoal(
        entity.id,
        entity.idHash,
        GoalEntity.valueOf(entity.goal),
        entity.start,
        entity.end,
        entity.progress,
        entity.title,
        entity.description,
        entity.label,
        entity.parent,
    )

    /**
     * The row's parentHash is always written as 0 and is not read by toEntity.
     */
    override fun toModel(entity: AchievementGoal): AchievementGoalEntity = AchievementGoalEntity(
        entity.id,
        entity.idHash,
        entity.goal.toString(),
        entity.start,
        entity.end,
        entity.target,
        entity.sponsorImage,
        entity.sponsorLink,
        entity.bonusLink,
        entity.parent,
        0
    )
}
