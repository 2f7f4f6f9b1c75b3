/*
 * Converts challenge result totals between the domain type and the Gson-annotated wire type,
 * copying the seven counts one to one.
 */
package app.challenges

import app.challenges3.ChallengeResult
import com.melvetor.api.retrofit.base.RetrofitMapper

internal class ChallengeResultMapper : RetrofitMapper<ChallengeResult, RetrofitChallengeResult> {

    /**
     * Copies each count as it is, so a null count from the wire stays null in the domain object
     * rather than being replaced by zero.
     */
    override fun toDomain(entity: RetrofitChallengeResult) = ChallengeResult(
            steps = entity.steps,
            stepsAverage = entity.stepsAverage,
            calories = entity.calories,
            distance = entity.distance,
            floors = entity.floors,
            days = entity.days,
            users = entity.users
    )

    /**
     * Mirrors toDomain, so a round trip returns equal values.
     */
    override fun toRetrofit(entity: ChallengeResult) = RetrofitChallengeResult(
            steps = entity.steps,
            stepsAverage = entity.stepsAverage,
            calories = entity.calories,
            distance = entity.distance,
            floors = entity.floors,
            days = entity.days,
            users = entity.users
    )
}
