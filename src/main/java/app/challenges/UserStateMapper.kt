/*
 * Copies a user's challenge progress field by field between RetrofitUserState and the domain
 * ChallengeDay with no conversion, so nulls pass straight through.
 */
package app.challenges

import app.challenges3.ChallengeDay
import com.melvetor.api.retrofit.base.RetrofitMapper

class UserStateMapper : RetrofitMapper<ChallengeDay, RetrofitUserState> {
    /**
     * Arguments are positional, so their order must track the ChallengeDay constructor, or
     * same-typed Int fields would be swapped silently.
     */
    override fun toDomain(entity: RetrofitUserState): ChallengeDay {
        return ChallengeDay(
            entity.start,
            entity.end,
            entity.steps,
            entity.stepsAverage,
            entity.bestOfThreeAverage,
            entity.calories,
            entity.distance,
            entity.floors,
            entity.days,
            entity.bonusLink
        )
    }

    override fun toRetrofit(entity: ChallengeDay): RetrofitUserState {
        return RetrofitUserState(
            entity.start,
            entity.end,
            entity.steps,
            entity.stepsAverage,
            entity.bestOfThreeAverage,
            entity.calories,
            entity.distance,
            entity.floors,
            entity.days,
            entity.bonusLink,
        )
    }

}
