package app.achievement

import app.challenges.RetrofitTeam
import com.google.gson.annotations.SerializedName
import java.util.UUID

/**
 * Retrofit data class for the Team achievement entity.
 * @property idHash Hash ID of the achievement.
 * @property template the template of hte team achievement.
 * @property team the team of the achievement.
 * @property memberCount the amount of members in the team.
 * @property uuid the UUID of the achievement.
 * @property rank the rank of the team.
 * @property value the value of the target that was reached.
 */


data class RetrofitTeamAchievement(
    @SerializedName("hash_id")
    val idHash: String?,
    @SerializedName("template")
    val template: RetrofitAchievementTemplate,
    @SerializedName("team")
    val team: RetrofitTeam,
    @SerializedName("member_count")
    val memberCount: Int,
    @SerializedName("uuid")
    val uuid: UUID,
    @SerializedName("rank")
    val rank: Int,
    @SerializedName("actual")
    val value: Float
)
