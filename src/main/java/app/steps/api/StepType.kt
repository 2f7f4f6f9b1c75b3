/*
 * Step record kinds, which Gson writes and reads as the strings "0" and "1".
 */
package app.steps.api

import com.google.gson.annotations.SerializedName

internal enum class StepType {
  @SerializedName("0")
  STEPS,

  @SerializedName("1")
  PUSHES
}
