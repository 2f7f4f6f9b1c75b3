/*
 * Gson model of one user's progress in a challenge over a start-to-end period; every field is
 * nullable, so any key may be absent.
 */
package app.challenges

import com.google.gson.annotations.SerializedName
import java.util.Date

/**
 * UserStateMapper constructs this positionally, so the field order is relied upon.
 */
data class RetrofitUserState(
    @SerializedName("start") val start: Date?,
    @SerializedName("end") val end: Date?,
    @SerializedName("steps") val steps: Int?,
    @SerializedName("steps_avg") val stepsAverage: Int?,
    @SerializedName("best_of_three_avg") val bestOfThreeAverage: Int?,
    @SerializedName("calories") val calories: Int?,
    @SerializedName("distance") val distance: Int?,
    @SerializedName("floors") val floors: Int?,
    @SerializedName("days") val days: Int?,
    @SerializedName("bonus_link") val bonusLink: String?
)
