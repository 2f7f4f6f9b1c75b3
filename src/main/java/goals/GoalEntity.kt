package goals

/**
 * The metric a goal is measured in; one constant per metrics.StepMetric.
 */
enum class GoalEntity {
    STEPS,
    PUSHES,
    FLOORS,
    DISTANCE,
    DURATION,
    CALORIES,
    ASCENT,
    DESCENT,
    MAX_ALTITUDE,
    MIN_ALTITUDE,
    ALTITUDE_DELTA,
    HEART_RATE,
    HEART_RATE_ZONE,
    SPEED,
    ALTITUDE,
    PACE,
    ACTIVE_TIME,
    GOAL,
}
