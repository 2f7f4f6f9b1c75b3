/*
 * Converts between ChallengeCreator and CreatorInfo in both directions, copying only the creator
 * name and nothing else.
 */
package app.challenges2

import app.challenges3.CreatorInfo
import com.melvetor.database.room.base.RoomMapper

class CreatorMapper: RoomMapper<CreatorInfo, ChallengeCreator> {
    override fun toEntity(from: ChallengeCreator): CreatorInfo =
        CreatorInfo(name = from.name)

    override fun toModel(from: CreatorInfo): ChallengeCreator =
        ChallengeCreator(name = from.name)

}
