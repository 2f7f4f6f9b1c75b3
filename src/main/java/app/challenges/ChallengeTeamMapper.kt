/*
 * Maps a team's standing in a challenge between the wire RetrofitTeamState and the domain
 * ChallengeDetail. The nested team goes through RetrofitTeamMapper, and every other field is
 * copied unchanged by position.
 */
package app.challenges

import app.challenges3.ChallengeDetail
import com.melvetor.api.retrofit.base.RetrofitMapper

/**
 * teamMapper defaults to a new RetrofitTeamMapper, and a caller may pass its own instead.
 */
class ChallengeTeamMapper(
    private val teamMapper: RetrofitTeamMapper = RetrofitTeamMapper()
) : RetrofitMapper<ChallengeDetail, RetrofitTeamState> {
    /**
     * Arguments are positional, so their order must follow the ChallengeDetail constructor; many
     * of them share a type, so a swap would still compile.
     */
    override fun toDomain(entity: RetrofitTeamState): ChallengeDetail =
        ChallengeDetail(
            teamMapper.toDomain(entity.team),
            entity.rank,
            entity.rankTotal,
            entity.rankBestOfThree,
            entity.start,
            entity.end,
            entity.steps,
            entity.stepsAverage,
            entity.bestOfThreeAverage,
            entity.calories,
            entity.distance,
            entity.floors,
            entity.days,
            entity.users
        )

    /**
     * This is positional too, so the argument order must track the RetrofitTeamState constructor.
     */
    override fun toRetrofit(entity: ChallengeDetail): RetrofitTeamState =
        RetrofitTeamState(
            teamMapper.toRetrofit(entity.team),
            entity.floors,
            entity.rankTotal,
            entity.rankBestOfThree,
            entity.start,
            entity.end,
            entity.steps,
            entity.stepsAverage,
            entity.bestOfThreeAverage,
            entity.calories,
            entity.distance,
            entity.floors,
            entity.days,
            entity.users
        )
}
