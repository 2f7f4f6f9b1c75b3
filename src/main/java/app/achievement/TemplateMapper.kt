package app.achievement

import achievements.AchievementGoal
import achievements.AchievementTemplate
import achievements.AchievementType
import achievements.PeriodType2
import achievements.UsageScope
import com.melvetor.api.retrofit.base.RetrofitMapper

/**
 * Maps the achievement template from domain to retrofit and backwards.
 * @property typeMapper Used internal mapper to map the type of the template.
 * @property usageMapper Used internal mapper to map the usage of the template.
 * @property periodMapper Used internal mapper to map the period of the template.
 * @property goalMapper Used internal mapper to map the goal of the template.
 * All of this, because the type, usage and period have enum values, that must be mapped.
 */
internal class TemplateMapper(
    private val typeMapper: RetrofitMapper<AchievementType, RetrofitAchievementType> = TypeMapper(),
    private val usageMapper: RetrofitMapper<UsageScope, RetrofitAchievementUsage> = UsageMapper(),
    private val periodMapper: RetrofitMapper<PeriodType2, RetrofitAchievementPeriod> = PeriodMapper(),
    private val goalMapper: RetrofitMapper<AchievementGoal, RetrofitAchievementGoal> = GoalMapper()
) : RetrofitMapper<AchievementTemplate, RetrofitAchievementTemplate> {
    /**
     * Type, usage and period each go through their own mapper. If the payload has no goals, they
     * stay null rather than becoming an empty list. An empty list stays empty. A list keeps its
     * order, with each item converted by goalMapper.
     */
    override fun toDomain(entity: RetrofitAchievementTemplate) = AchievementTemplate(
        entity.id,
        entity.idHash,
        entity.uuid,
        entity.target,
        typeMapper.toDomain(entity.type),
        usageMapper.toDomain(entity.usage),
        periodMapper.toDomain(entity.period),
        entity.winnerCount,
        entity.iconUrl,
        entity.title,
        entity.description,
        entity.goals?.map { goalMapper.toDomain(it) }
    )

    override fun toRetrofit(entity: AchievementTemplate) = RetrofitAchievementTemplate(
        entity.id,
        entity.idHash,
        entity.uuid,
        entity.target,
        typeMapper.toRetrofit(entity.type),
        usageMapper.toRetrofit(entity.usage),
        periodMapper.toRetrofit(entity.period),
        entity.winnerCount,
        entity.iconUrl,
        entity.title,
        entity.description,
        entity.goals?.map { goalMapper.toRetrofit(it) }
    )
}
