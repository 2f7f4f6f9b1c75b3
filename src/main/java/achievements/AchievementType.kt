/*
 * Lists the kinds of achievement, with BEST_OF_THREE as the default.
 */
package achievements

/**
 * Achievement type summary
 */
enum class AchievementType {
    AVERAGE,
    TOTAL,
    BEST_OF_THREE,
    GOALS;

    companion object {
        val DEFAULT = BEST_OF_THREE
    }
}
