package app.challenges

import achievements.AchievementTemplate
import app.achievement.RetrofitAchievementTemplate
import app.achievement.TemplateMapper
import app.challenges3.ActivityType
import app.challenges3.AppTheme
import app.challenges3.Challenge
import app.challenges3.ChallengeResult
import app.challenges3.Checkpoint
import app.challenges3.CreatorInfo
import app.challenges3.ParticipationType
import app.challenges3.TeamState
import app.challenges3.UserState
import com.melvetor.api.retrofit.base.RetrofitMapper

/**
 * Each sub-mapper is a constructor parameter with a default, so any can be swapped.
 * teamStateMapper serves both bestTeams and the single teamState.
 */
internal class ActivityMapper(
        private val activityMapper: RetrofitMapper<ActivityType, RetrofitActivityType> = ChallengeActivityMapper(),
        private val typeMapper: RetrofitMapper<ParticipationType, TeamType> = TeamTypeMapper(),
        private val creatorMapper: RetrofitMapper<CreatorInfo, RetrofitCreator> = CreatorMapper(),
        private val resultMapper: RetrofitMapper<ChallengeResult, RetrofitChallengeResult> = ChallengeResultMapper(),
        private val teamStateMapper: RetrofitMapper<TeamState, RetrofitTeamState> = ChallengeTeamMapper(),
        private val userStateMapper: RetrofitMapper<UserState, RetrofitUserState> = UserStateMapper(),
        private val checkpointMapper: RetrofitMapper<Checkpoint, RetrofitCheckpoint> = CheckpointMapper(),
        private val achievementTemplateMapper: RetrofitMapper<AchievementTemplate, RetrofitAchievementTemplate> = TemplateMapper(),
        private val themeMapper: RetrofitMapper<AppTheme, ThemeEntity> = ThemeMapper()
) : RetrofitMapper<Challenge, RetrofitChallenge> {

    /**
     * The server sends userState and teamState as lists; only the first element is kept, and a
     * null or empty list gives null. A missing theme becomes AppTheme.NONE. Null result,
     * bestTeams, checkpoints and achievements stay null, never an empty list.
     */
    override fun mapFromRetrofit(entity: RetrofitChallenge) = Challenge(
            id = entity.challengeId,
            idHash = entity.idHash,
            title = entity.title,
            description = entity.description,
            footer = entity.footer,
            iconUrl = entity.iconUrl,
            headerImageUrl = entity.headerImageUrl,
            detailHeaderImageUrl = entity.detailHeaderImageUrl,
            footerImageUrl = entity.footerImageUrl,
            successImageUrl = entity.successImageUrl,
            start = entity.start,
            end = entity.end,
            goal = entity.goal,
            interval = entity.interval,
            activity = activityMapper.mapFromRetrofit(entity.activity),
            type = typeMapper.mapFromRetrofit(entity.type),
            infoLink = entity.infoLink,
            canJoin = entity.canJoin,
            registerTeam = entity.registerTeam,
            canInvite = entity.canInvite,
            creator = creatorMapper.mapFromRetrofit(entity.creator),
            result = entity.result?.let { resultMapper.mapFromRetrofit(it) },
            bestTeams = entity.bestTeams?.map { teamStateMapper.mapFromRetrofit(it) },
            userState = entity.userState?.firstOrNull()?.let { userStateMapper.mapFromRetrofit(it) },
            teamState = entity.teamState?.firstOrNull()?.let { teamStateMapper.mapFromRetrofit(it) },
            checkpoints = entity.checkpoints?.map { checkpointMapper.mapFromRetrofit(it) },
            achievements = entity.achievements?.map { achievementTemplateMapper.mapFromRetrofit(it) },
            tintColor = entity.tintColor,
            theme = entity.theme?.let { themeMapper.mapFromRetrofit(it) } ?: AppTheme.NONE,
            visibleFrom = entity.visibleFrom,
            visibleTo = entity.visibleTo
    )

    /**
     * Single states are wrapped back into one-element lists, so a server list of several comes
     * back holding one. Theme is always sent, so a challenge read with no theme is written with
     * ThemeEntity.NONE rather than null.
     */
    override fun mapToRetrofit(entity: Challenge) = RetrofitChallenge(
            challengeId = entity.id,
            idHash = entity.idHash,
            title = entity.title,
            description = entity.description,
            footer = entity.footer,
            iconUrl = entity.iconUrl,
            headerImageUrl = entity.headerImageUrl,
            detailHeaderImageUrl = entity.detailHeaderImageUrl,
            footerImageUrl = entity.footerImageUrl,
            successImageUrl = entity.successImageUrl,
            start = entity.start,
            end = entity.end,
            goal = entity.goal,
            interval = entity.interval,
            activity = activityMapper.mapToRetrofit(entity.activity),
            type = typeMapper.mapToRetrofit(entity.type),
            infoLink = entity.infoLink,
            canJoin = entity.canJoin,
            registerTeam = entity.registerTeam,
            canInvite = entity.canInvite,
            creator = creatorMapper.mapToRetrofit(entity.creator),
            result = entity.result?.let { resultMapper.mapToRetrofit(it) },
            bestTeams = entity.bestTeams?.map { teamStateMapper.mapToRetrofit(it) },
            userState = entity.userState?.let { listOf(userStateMapper.mapToRetrofit(it)) },
            teamState = entity.teamState?.let { listOf(teamStateMapper.mapToRetrofit(it)) },
            checkpoints = entity.checkpoints?.map { checkpointMapper.mapToRetrofit(it) },
            achievements = entity.achievements?.map { achievementTemplateMapper.mapToRetrofit(it) },
            tintColor = entity.tintColor,
            theme = themeMapper.mapToRetrofit(entity.theme),
            visibleFrom = entity.visibleFrom,
            visibleTo = entity.visibleTo
    )
}
