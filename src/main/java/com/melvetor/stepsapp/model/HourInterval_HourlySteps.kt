package com.melvetor.stepsapp.model

import app.steps.HourlySteps
import java.util.Date

/**
 * Converts hourly steps to an [HourInterval]; update and sync timestamps start at zero.
 */
fun HourlySteps.toHourlyInterval(): HourInterval {
    val i = HourInterval()
    // Milliseconds become epoch seconds, and the sub-second part is dropped: 1_700_000_000_123
    // becomes 1_700_000_000.
    i.timestamp = timestamp.time / 1000
    i.updatedTimestamp = 0
    i.syncedTimestamp = 0
    i.steps = steps
    i.activeMinutes = duration.toLong()
    i.calories = calories.toFloat()
    i.distance = distance
    i.calculateDateInfos()
    return i
}

/**
 * Converts an [HourInterval] back to hourly steps.
 */
fun HourInterval.toHourlySteps(): HourlySteps {
    return HourlySteps(
        steps,
        calories.toInt(),
        distance,
        activeMinutes.toFloat(),
        Date(timestamp * 1000L)
    )
}
