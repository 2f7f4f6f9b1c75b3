package app.achievement

import achievements.AchievementGoal
import com.melvetor.api.retrofit.base.RetrofitMapper
import goals.GoalEntity
import metrics.StepMetric
import metrics.StepMetricMapper

/**
 * Maps the achievement goal from domain to retrofit and backwards.
 * @property typeMapper Used internal mapper to map the type of the goal.
 */
internal class GoalMapper(private val typeMapper: RetrofitMapper<GoalEntity, StepMetric> = StepMetricMapper()) :
    RetrofitMapper<AchievementGoal, RetrofitAchievementGoal> {
    /**
     * The wire goal metric becomes the domain type through typeMapper. All other fields are copied
     * by position, so both constructors must keep the same parameter order.
     */
    override fun toDomain(entity: RetrofitAchievementGoal) = AchievementGoal(
        entity.id,
        entity.idHash,
        typeMapper.toDomain(entity.goal),
        entity.start,
        entity.end,
        entity.target,
        entity.sponsorImage,
        entity.sponsorLink,
        entity.bonusLink,
        entity.parent
    )

    /**
     * Domain id, start and end fill the wire id, start and end.
     */
    override fun toRetrofit(entity: AchievementGoal) = RetrofitAchievementGoal(
        entity.id,
        entity.idHash,
        typeMapper.toRetrofit(entity.goal),
        entity.start,
        entity.end,
        entity.target,
        entity.sponsorImage,
        entity.sponsorLink,
        entity.bonusLink,
        entity.parent
    )
}
