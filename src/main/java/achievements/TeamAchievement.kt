package achievements

import app.challenges3.Team
import java.util.UUID

/**
 * Achievement of a team
 *
 * @param template Description of goal to receive achievement
 * @param memberCount Members in team
 */
data class TeamAchievement(
    val idHash: String?,
    val template: AchievementTemplate,
    val team: Team,
    val memberCount: Int,
    val uuid: UUID,
    val rank: Int,
    val value: Float
)
