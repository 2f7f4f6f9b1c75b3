package app.achievement

import com.google.gson.annotations.SerializedName
import java.util.Date
import metrics.StepMetric

/**
 * Retrofit data class for the Goal entity.
 * @property id Id of the goal.
 * @property idHash Hash ID of the goal.
 * @property goal The goal ENUM.
 * @property start Date since when the goal is valid.
 * @property end Date until the goal is valid.
 * @property target The target value.
 * @property sponsorImage Image Url of the sponsor of the goal.
 * @property sponsorLink LINK of the sponsor to be opened when the user click on it.
 * @property bonusLink LINK of the bonus to be opened when the user click on it.
 * @property parent ID of the parent goal if is a subgoal.
 */

data class RetrofitAchievementGoal(
    @SerializedName("id") val id: Int,
    @SerializedName("hash_id") val idHash: String,
    @SerializedName("goal") val goal: StepMetric,
    @SerializedName("start") val start: Date,
    @SerializedName("end") val end: Date?,
    @SerializedName("target") val target: Float,
    @SerializedName("sponsor_image") val sponsorImage: String?,
    @SerializedName("sponsor_link") val sponsorLink: String?,
    @SerializedName("bonus_link") val bonusLink: String?,
    @SerializedName("parent") val parent: Int
)
