/*
 * Gson-mapped JSON for a team's standing in a challenge, pairing a nested RetrofitTeam with its
 * ranks, time window and activity totals.
 */
package app.challenges

import com.google.gson.annotations.SerializedName

import java.util.Date

/**
 * Every field except team is declared nullable, so callers must handle any rank, date or total
 * being absent.
 */
data class RetrofitTeamState(
    @SerializedName("team")
    val team: RetrofitTeam,
    @SerializedName("rank")
    val rank: Int?,
    @SerializedName("total_rank")
    val rankTotal: Int?,
    @SerializedName("best_of_three_rank")
    val rankBestOfThree: Int?,
    @SerializedName("start")
    val start: Date?,
    @SerializedName("end")
    val end: Date?,
    @SerializedName("steps")
    val steps: Int?,
    @SerializedName("steps_avg")
    val stepsAverage: Int?,
    @SerializedName("best_of_three_avg")
    val bestOfThreeAverage: Int?,
    @SerializedName("calories")
    val calories: Int?,
    @SerializedName("distance")
    val distance: Int?,
    @SerializedName("floors")
    val floors: Int?,
    @SerializedName("days")
    val days: Int?,
    @SerializedName("users")
    val users: Int?,
)
