/*
 * Gson reads and writes each challenge activity as a numeric string code, "1" through "4".
 */
package app.challenges

import com.google.gson.annotations.SerializedName

enum class ChallengeActivity {
    @SerializedName("1") DISTANCE,
    @SerializedName("2") FLOORS,
    @SerializedName("3") STEPS,
    @SerializedName("4") CHECKPOINTS
}
