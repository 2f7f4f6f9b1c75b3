/*
 * Gives the rank key string that matches each scoring mode.
 */
package app.challenges

import app.challenges3.ScoringMode

fun ScoringMode.rankKey() = when (this) {
    ScoringMode.AVERAGE -> "rank"
    ScoringMode.TOTAL -> "total_rank"
    ScoringMode.BEST_OF_THREE -> "best_of_three_rank"
}
