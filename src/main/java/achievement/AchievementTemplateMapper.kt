/*
 * Converts between the AchievementTemplate model and its stored row. toModel builds a row, and
 * toEntity reads a row back into the model.
 */
package achievement

import achievements.AchievementTemplate
import achievements.AchievementType
import achievements.PeriodType2
import achievements.UsageScope
import com.melvetor.database.room.base.RoomMapper
import java.util.UUID

class AchievementTemplateMapper : RoomMapper<AchievementTemplate, AchievementTemplateEntity> {

    /**
     * sortOrder is always written as 0. Type, usage and period are stored by name so that the
     * valueOf calls in toEntity can parse them back.
     */
    override fun toModel(entity: AchievementTemplate): AchievementTemplateEntity = AchievementTemplateEntity(
        entity.id,
        entity.idHash,
        0,
        entity.uuid.toString(),
        entity.target,
        entity.type.name,
        entity.usage.name,
        entity.period.name,
        entity.winnerCount,
        entity.iconUrl,
        entity.title,
        entity.description
    )

    /**
     * The goal list is left empty here and is filled in by AchievementTemplateRoomDao.
     * UUID.fromString throws if the stored uuid is malformed.
     */
    override fun toEntity(entity: AchievementTemplateEntity): AchievementTemplate = AchievementTemplate(
        entity.id,
        entity.idHash,
        UUID.fromString(entity.uuid),
        entity.threshold,
        AchievementType.valueOf(entity.type),
        UsageScope.valueOf(entity.usage),
        PeriodType2.valueOf(entity.period),
        entity.count,
        entity.name,
        entity.title,
        entity.description,
        emptyList(),
    )
}
