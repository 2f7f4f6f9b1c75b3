/*
 * Enumerates scoring modes; defaultMode() returns BEST_OF_THREE.
 */
package app.challenges3

enum class ScoringMode {
    BEST_OF_THREE,
    AVERAGE,
    TOTAL,
    ;

    companion object {
        private val DEFAULT = BEST_OF_THREE

        fun defaultMode(): ScoringMode = DEFAULT
    }
}
