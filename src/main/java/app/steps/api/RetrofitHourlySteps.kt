/*
 * Gson-mapped shape of one hourly steps record; each JSON key comes from SerializedName, and
 * timestamp uses the key "hour".
 */
package app.steps.api

import com.google.gson.annotations.SerializedName
import java.util.Date

internal data class RetrofitHourlySteps(
  @SerializedName("type")
  val type: StepType,

  @SerializedName("steps")
  val steps: Int,

  @SerializedName("calories")
  val calories: Int,

  @SerializedName("distance")
  val distance: Float,

  @SerializedName("duration")
  val duration: Float,

  @SerializedName("floors")
  val floors: Int,

  @SerializedName("hour")
  val timestamp: Date
)
