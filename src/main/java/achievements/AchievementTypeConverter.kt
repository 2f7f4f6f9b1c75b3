package achievements

import app.challenges3.ScoringMode

/**
 * Maps a scoring mode to its achievement type.
 */
fun ScoringMode.fromScoreType() = when (this) {
    ScoringMode.AVERAGE -> AchievementType.AVERAGE
    ScoringMode.TOTAL -> AchievementType.TOTAL
    ScoringMode.BEST_OF_THREE -> AchievementType.BEST_OF_THREE
}

/**
 * Maps an achievement type to its scoring mode; GOALS is scored as TOTAL.
 */
fun AchievementType.toScoreType(): ScoringMode {
    return when (this) {
        AchievementType.AVERAGE -> ScoringMode.AVERAGE
        AchievementType.TOTAL -> ScoringMode.TOTAL
        AchievementType.BEST_OF_THREE -> ScoringMode.BEST_OF_THREE
        // GOALS has no scoring mode of its own. The round trip GOALS -> TOTAL -> fromScoreType
        // gives TOTAL, not GOALS.
        AchievementType.GOALS -> ScoringMode.TOTAL
    }
}
