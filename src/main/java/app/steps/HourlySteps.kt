package app.steps

import java.util.Date

/**
 * Schrittdaten für eine Stunde
 */
data class HourlySteps(
    val steps: Int,
    val calories: Int,
    val distance: Float,
    val duration: Float,
    val timestamp: Date // Zeitstempel
)
