/*
 * Holds challenge result totals as Gson reads them. Every count is a nullable Int.
 */
package app.challenges

import com.google.gson.annotations.SerializedName

/**
 * Only stepsAverage uses a JSON key that differs from its name: steps_avg.
 */
data class RetrofitChallengeResult(@SerializedName("steps") val steps: Int?, @SerializedName("steps_avg") val stepsAverage: Int?,
                                   @SerializedName("calories") val calories: Int?, @SerializedName("distance") val distance: Int?,
                                   @SerializedName("floors") val floors: Int?, @SerializedName("days") val days: Int?,
                                   @SerializedName("users") val users: Int?)
