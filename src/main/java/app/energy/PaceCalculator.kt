package app.energy

import kotlin.math.roundToLong

class PaceCalculator {

    companion object DurationHelpers {
        /**
         * Estimates the minutes needed for [distance] meters; returns 0 when [distance] or [steps] is not positive.
         */
        @JvmStatic
        fun estimateMinutes(distance: Float, steps: Int, currentSteps: Float): Long {
            // Guards against a non-positive distance or step count.
            return if (distance <= 0 || steps <= 0) {
                0L
            } else {
                val relation = distance / currentSteps
                ((distance / 1000) *
                            857.1429f *
                            (if (relation > 0) (steps / relation) else 1f) / 60
                ).roundToLong()
            }
        }

    }
}
