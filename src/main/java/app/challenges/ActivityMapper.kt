/*
 * Converts a whole challenge between the domain Challenge and the RetrofitChallenge wire object by
 * copying scalar fields and handing each nested part to its own mapper. Nested values go through
 * nine collaborators: activity, participation type, creator, result, team state, user state,
 * checkpoints, achievement templates and theme. The team state mapper serves both bestTeams and
 * the single teamState. The two directions are near mirrors, but the wire side holds user and team
 * state as lists while the domain holds one value each. A missing wire theme also becomes
 * AppTheme.NONE, so a round trip does not always give back equal data.
 */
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
import app.challenges3.ChallengeDetail as TeamState
import app.challenges3.ChallengeDay as UserState
import com.melvetor.api.retrofit.base.RetrofitMapper

/**
 * Every collaborator has a default instance, so callers can construct this with no arguments. Any
 * one of them can be swapped by passing another RetrofitMapper for the same pair of types.
 */
internal class ActivityMapper(
        private val activityMapper: RetrofitMapper<ActivityType, ChallengeActivity> = ChallengeActivityMapper(),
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
     * activity, type and creator are mapped unconditionally, while result, the collections,
     * userState and teamState are mapped only when present and otherwise stay null. For user and
     * team state only the first list element is kept, so a list [a, b] yields a and an empty list
     * yields null. bestTeams keeps every element in order. A null theme falls back to
     * AppTheme.NONE.
     */
    override fun toDomain(entity: RetrofitChallenge) = Challenge(
            id = entity.id,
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
            activity = activityMapper.toDomain(entity.activity),
            type = typeMapper.toDomain(entity.type),
            infoLink = entity.infoLink,
            canJoin = entity.canJoin,
            registerTeam = entity.registerTeam,
            canInvite = entity.canInvite,
            creator = creatorMapper.toDomain(entity.creator),
            result = entity.result?.let { resultMapper.toDomain(it) },
            bestTeams = entity.bestTeams?.map { teamStateMapper.toDomain(it) },
            userState = entity.userState?.firstOrNull()?.let { userStateMapper.toDomain(it) },
            teamState = entity.teamState?.firstOrNull()?.let { teamStateMapper.toDomain(it) },
            checkpoints = entity.checkpoints?.map { checkpointMapper.toDomain(it) },
            achievements = entity.achievements?.map { achievementTemplateMapper.toDomain(it) },
            tintColor = entity.tintColor,
            theme = entity.theme?.let { themeMapper.toDomain(it) } ?: AppTheme.NONE,
            visibleFrom = entity.visibleFrom,
            visibleTo = entity.visibleTo
    )

    /**
     * Each present userState or teamState is wrapped in a one-element list, so a domain value x
     * becomes [x] and null stays null. theme is always passed through the theme mapper, so the
     * wire object gets a theme even when the wire source that produced the domain object had none.
     */
    override fun toRetrofit(entity: Challenge) = RetrofitChallenge(
            id = entity.id,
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
            activity = activityMapper.toRetrofit(entity.activity),
            type = typeMapper.toRetrofit(entity.type),
            infoLink = entity.infoLink,
            canJoin = entity.canJoin,
            registerTeam = entity.registerTeam,
            canInvite = entity.canInvite,
            creator = creatorMapper.toRetrofit(entity.creator),
            result = entity.result?.let { resultMapper.toRetrofit(it) },
            bestTeams = entity.bestTeams?.map { teamStateMapper.toRetrofit(it) },
            userState = entity.userState?.let { listOf(userStateMapper.toRetrofit(it)) },
            teamState = entity.teamState?.let { listOf(teamStateMapper.toRetrofit(it)) },
            checkpoints = entity.checkpoints?.map { checkpointMapper.toRetrofit(it) },
            achievements = entity.achievements?.map { achievementTemplateMapper.toRetrofit(it) },
            tintColor = entity.tintColor,
            theme = themeMapper.toRetrofit(entity.theme),
            visibleFrom = entity.visibleFrom,
            visibleTo = entity.visibleTo
    )
}
