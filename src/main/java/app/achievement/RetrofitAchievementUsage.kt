package app.achievement

import com.google.gson.annotations.SerializedName

/**
 * Retrofit enum class for the UsageScope ENUM.
 */
enum class RetrofitAchievementUsage {
    /**
     * TEAM_AND_USER has its own code, 3, not a combination of 1 and 2.
     */
    @SerializedName("1")
    USER,

    @SerializedName("2")
    TEAM,

    @SerializedName("3")
    TEAM_AND_USER
}
