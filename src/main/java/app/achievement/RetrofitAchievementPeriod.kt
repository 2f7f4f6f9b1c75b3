package app.achievement

import com.google.gson.annotations.SerializedName

/**
 * Retrofit enum class for the PeriodType ENUM.
 */
enum class RetrofitAchievementPeriod {
    /**
     * Gson reads and writes these string codes, not the constant names.
     */
    @SerializedName("0")
    NONE,

    @SerializedName("1")
    WEEKLY,

    @SerializedName("2")
    MONTHLY,

    @SerializedName("3")
    DAILY
}
