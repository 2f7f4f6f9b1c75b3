package app.achievement

import com.google.gson.annotations.SerializedName
import java.util.UUID

/**
 * Retrofit data class for the Templates entity.
 * @property id Id of the template.
 * @property idHash Hash ID of the template.
 * @property uuid UUID of the template.
 * @property target Target of the template.
 * @property type the type of the template ENUM.
 * @property usage the usage of the template ENUM.
 * @property period the period of the template ENUM.
 * @property winnerCount the amount fo user that will win the reward if the template is achieved.
 * @property iconUrl the icon Url of the template.
 * @property description the description of the template.
 * @property title the title of the template.
 * @property goals List of goals of the template if is a GOALS template.
 */

data class RetrofitAchievementTemplate(
    @SerializedName("id")
    val id: Int,
    @SerializedName("hash_id")
    val idHash: String,
    @SerializedName("uuid")
    val uuid: UUID,
    @SerializedName("target")
    val target: Float,
    @SerializedName("type")
    val type: RetrofitAchievementType,
    @SerializedName("usage")
    val usage: RetrofitAchievementUsage,
    @SerializedName("period")
    val period: RetrofitAchievementPeriod,
    @SerializedName("count")
    val winnerCount: Int,
    @SerializedName("icon")
    val iconUrl: String?,
    @SerializedName("title")
    val title: String,
    @SerializedName("description")
    val description: String,
    @SerializedName("goals")
    val goals: List<RetrofitAchievementGoal>?
)
