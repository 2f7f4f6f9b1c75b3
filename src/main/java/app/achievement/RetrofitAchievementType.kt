package app.achievement

import com.google.gson.annotations.SerializedName

/**
 * Retrofit enum class for the AchievementType ENUM.
 */
enum class RetrofitAchievementType {
    /**
     * Codes start at 1. Gson writes and matches them as these strings.
     */
    @SerializedName("1")
    AVERAGE,
    @SerializedName("2")
    TOTAL,

    @SerializedName("3")
    BEST_OF_THREE,

    @SerializedName("4")
    GOALS
}
