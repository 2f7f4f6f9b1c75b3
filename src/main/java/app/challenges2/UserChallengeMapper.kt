/*
 * Builds a UserChallenge back from a Challenge, the reverse of ChallengeMapper.toEntity, turning
 * enums into their constant names.
 */
package app.challenges2

import app.challenges3.Challenge
import app.challenges3.CreatorInfo
import com.melvetor.database.room.base.RoomMapper

class UserChallengeMapper(
    creatorMapper: RoomMapper<CreatorInfo, ChallengeCreator>
) : ChallengeMapper<UserChallenge>(creatorMapper) {
    /**
     * The Challenge id is passed as the version argument. Each enum's name is exactly what valueOf
     * accepts on the way back. The !! throws NullPointerException if the creator mapper returns
     * null, and achievements and the five unnamed fields are not carried over.
     */
    override fun toModel(from: Challenge): UserChallenge =
        UserChallenge(
            version = from.id,
            idHash = from.idHash,
            title = from.title,
            description = from.description,
            footer = from.footer,
            iconUrl = from.iconUrl,
            headerImageUrl = from.headerImageUrl,
            detailHeaderImageUrl = from.detailHeaderImageUrl,
            footerImageUrl = from.footerImageUrl,
            successImageUrl = from.successImageUrl,
            start = from.start,
            end = from.end,
            goal = from.goal,
            interval = from.interval,
            activity = from.activity.name,
            type = from.type.name,
            infoLink = from.infoLink,
            isCanJoin = from.canJoin,
            isRegisterTeam = from.registerTeam,
            isCanInvite = from.canInvite,
            creator = creatorMapper.toModel(from.creator)!!,
            tintColor = from.tintColor,
            theme = from.theme.name,
            visibleFrom = from.visibleFrom,
            visibleTo = from.visibleTo
        )
}
