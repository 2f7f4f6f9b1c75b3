package metrics

import com.melvetor.api.retrofit.base.RetrofitMapper
import goals.GoalEntity

class StepMetricMapper : RetrofitMapper<GoalEntity, StepMetric> {

    /**
     * toRetrofit is the exact inverse of this, so STEPS maps to GoalEntity.STEPS and back to
     * STEPS, and every round trip returns its input.
     */
    override fun toDomain(entity: StepMetric): GoalEntity {
        return when (entity) {
            StepMetric.STEPS -> GoalEntity.STEPS
            StepMetric.PUSHES -> GoalEntity.PUSHES
            StepMetric.FLOORS -> GoalEntity.FLOORS
            StepMetric.DISTANCE -> GoalEntity.DISTANCE
            StepMetric.DURATION -> GoalEntity.DURATION
            StepMetric.CALORIES -> GoalEntity.CALORIES
            StepMetric.ASCENT -> GoalEntity.ASCENT
            StepMetric.DESCENT -> GoalEntity.DESCENT
            StepMetric.MAX_ALTITUDE -> GoalEntity.MAX_ALTITUDE
            StepMetric.MIN_ALTITUDE -> GoalEntity.MIN_ALTITUDE
            StepMetric.ALTITUDE_DELTA -> GoalEntity.ALTITUDE_DELTA
            StepMetric.HEART_RATE -> GoalEntity.HEART_RATE
            StepMetric.HEART_RATE_ZONE -> GoalEntity.HEART_RATE_ZONE
            StepMetric.SPEED -> GoalEntity.SPEED
            StepMetric.ALTITUDE -> GoalEntity.ALTITUDE
            StepMetric.PACE -> GoalEntity.PACE
            StepMetric.ACTIVE_TIME -> GoalEntity.ACTIVE_TIME
            StepMetric.GOAL -> GoalEntity.GOAL
        }
    }

    /**
     * Gives the StepMetric whose SerializedName Gson writes for this goal; for example, HEART_RATE
     * is written as heartrate.
     */
    override fun toRetrofit(entity: GoalEntity): StepMetric {
        return when (entity) {
            GoalEntity.STEPS -> StepMetric.STEPS
            GoalEntity.PUSHES -> StepMetric.PUSHES
            GoalEntity.FLOORS -> StepMetric.FLOORS
            GoalEntity.DISTANCE -> StepMetric.DISTANCE
            GoalEntity.DURATION -> StepMetric.DURATION
            GoalEntity.CALORIES -> StepMetric.CALORIES
            GoalEntity.ASCENT -> StepMetric.ASCENT
            GoalEntity.DESCENT -> StepMetric.DESCENT
            GoalEntity.MAX_ALTITUDE -> StepMetric.MAX_ALTITUDE
            GoalEntity.MIN_ALTITUDE -> StepMetric.MIN_ALTITUDE
            GoalEntity.ALTITUDE_DELTA -> StepMetric.ALTITUDE_DELTA
            GoalEntity.HEART_RATE -> StepMetric.HEART_RATE
            GoalEntity.HEART_RATE_ZONE -> StepMetric.HEART_RATE_ZONE
            GoalEntity.SPEED -> StepMetric.SPEED
            GoalEntity.ALTITUDE -> StepMetric.ALTITUDE
            GoalEntity.PACE -> StepMetric.PACE
            GoalEntity.ACTIVE_TIME -> StepMetric.ACTIVE_TIME
            GoalEntity.GOAL -> StepMetric.GOAL
        }
    }
}
