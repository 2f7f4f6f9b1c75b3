package app.achievement

import achievements.AchievementTemplate
import achievements.TeamAchievement
import app.challenges.RetrofitTeam
import app.challenges.RetrofitTeamMapper
import app.challenges3.Team
import com.melvetor.api.retrofit.base.RetrofitMapper

/**
 * Maps the team achievement from domain to retrofit and backwards.
 * @property templateMapper Used mapper to map the template of the team achievement.
 * @property teamMapper Used mapper to map the team of the team achievement.
 */
internal class TeamAchievementMapper(
    private val templateMapper: RetrofitMapper<AchievementTemplate, RetrofitAchievementTemplate> = TemplateMapper(),
    private val teamMapper: RetrofitMapper<Team, RetrofitTeam> = RetrofitTeamMapper()
) : RetrofitMapper<TeamAchievement, RetrofitTeamAchievement> {
    /**
     * Template and team are converted by their own mappers. idHash may be null and passes through
     * unchanged. value holds the JSON "actual" field.
     */
    override fun toDomain(entity: RetrofitTeamAchievement) = TeamAchievement(
        entity.idHash,
        templateMapper.toDomain(entity.template),
        teamMapper.toDomain(entity.team),
        entity.memberCount,
        entity.uuid,
        entity.rank,
        entity.value
    )

    override fun toRetrofit(entity: TeamAchievement) = RetrofitTeamAchievement(
        entity.idHash,
        templateMapper.toRetrofit(entity.template),
        teamMapper.toRetrofit(entity.team),
        entity.memberCount,
        entity.uuid,
        entity.rank,
        entity.value
    )
}
