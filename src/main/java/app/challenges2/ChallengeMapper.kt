/*
 * Converts any BaseUserChallenge subtype into a Challenge entity field by field, handing the
 * creator to an injected creator mapper; the reverse direction is left to each subclass's toModel.
 */
package app.challenges2

import app.challenges3.ActivityType
import app.challenges3.AppTheme
import app.challenges3.Challenge
import app.challenges3.CreatorInfo
import app.challenges3.ParticipationType
import com.melvetor.database.room.base.RoomMapper

abstract class ChallengeMapper<R : BaseUserChallenge>(
    protected val creatorMapper: RoomMapper<CreatorInfo, ChallengeCreator>
) : RoomMapper<Challenge, R> {
    /**
     * Enum fields go through valueOf, which throws IllegalArgumentException when the stored string
     * is not an exact constant name, such as a lowercase activity. The five positional nulls fill
     * the parameters after creator, and achievements starts null; UserChallengeRepository.getAll
     * fills achievements in later by copy.
     */
    override fun toEntity(from: R): Challenge =
        Challenge(
            id = from.id,
            idHash = from.idHash,
            title = from.title,
            description = from.description,
            footer = from.footer,
            iconUrl = from.iconUrl,
            headerImageUrl = from.headerImage,
            detailHeaderImageUrl = from.detailHeaderImage,
            footerImageUrl = from.footerImage,
            successImageUrl = from.successImage,
            start = from.start,
            end = from.end,
            goal = from.goal,
            interval = from.interval,
            activity = ActivityType.valueOf(from.activity),
            type = ParticipationType.valueOf(from.type),
            infoLink = from.infoLink,
            canJoin = from.isCanJoin,
            registerTeam = from.isRegisterTeam,
            canInvite = from.isCanInvite,
            creator = creatorMapper.toEntity(from.creator),
            null,
            null,
            null,
            null,
            null,
            achievements = null,
            tintColor = from.tintColor,
            theme = AppTheme.valueOf(from.theme),
            visibleFrom = from.visibleFrom,
            visibleTo = from.visibleTo
        )
}
