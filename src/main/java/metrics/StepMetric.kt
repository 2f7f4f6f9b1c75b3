/*
 * Lists the goal metrics with their JSON names. Each constant's Gson SerializedName sets the
 * string read and written for it.
 */
package metrics

import com.google.gson.annotations.SerializedName

enum class StepMetric {
    @SerializedName("steps") STEPS,
    @SerializedName("pushes") PUSHES,
    @SerializedName("floors") FLOORS,
    @SerializedName("distance") DISTANCE,
    @SerializedName("duration") DURATION,
    @SerializedName("calories") CALORIES,
    @SerializedName("ascent") ASCENT,
    @SerializedName("descent") DESCENT,
    @SerializedName("maxAltitude") MAX_ALTITUDE,
    @SerializedName("minAltitude") MIN_ALTITUDE,
    @SerializedName("altitudeDelta") ALTITUDE_DELTA,
    /**
     * This wire name is all lower case, heartrate, unlike camel-case names such as heartRateZone.
     */
    @SerializedName("heartrate") HEART_RATE,
    @SerializedName("heartRateZone") HEART_RATE_ZONE,
    @SerializedName("speed") SPEED,
    @SerializedName("altitude") ALTITUDE,
    @SerializedName("pace") PACE,
    @SerializedName("activeTime") ACTIVE_TIME,
    @SerializedName("goal") GOAL,
}
