/*
 * Adapts the Retrofit challenge endpoints to ChallengesApi. Each method makes one call on the
 * injected RetrofitChallengesApi and then uses mapResult to convert the response payload to domain
 * types, either with a single-item mapper or with a PageMapper built from one. The page wrappers,
 * the date formatter and the Gson instance are created once and shared by every call. Achievement
 * queries first turn the scoring mode and ranking period into strings through their mappers and
 * Gson, and format the period date as a UTC day. Paged lists have two forms: the first page is
 * fetched without a cursor, and later pages are fetched with the cursor from the page before.
 */
package app.challenges

import achievements.AchievementRankingPeriod
import achievements.AchievementType
import achievements.fromScoreType
import achievements.PeriodType2
import achievements.TeamAchievement
import api.signing.AchievementsPage
import api.signing.ApiResult
import api.signing.mapResult
import app.achievement.RetrofitAchievementPeriod
import app.achievement.RetrofitAchievementType
import app.achievement.RetrofitTeamAchievement
import app.api.PageMapper
import app.api.toJsonUnquoted
import app.challenges3.Challenge
import app.challenges3.ChallengeDay
import app.challenges3.ChallengeDetail
import app.challenges3.ScoringMode
import app.challenges3.Team
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.melvetor.api.retrofit.base.RetrofitMapper
import com.melvetor.api.retrofit.challenges.RetrofitChallengesApi
import com.melvetor.shared.challenges.ChallengesApi
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

/**
 * [ChallengesApi] backed by [RetrofitChallengesApi]; responses are converted with the given mappers.
 */
class RetrofitChallengesClient(
    private val api: RetrofitChallengesApi,
    private val challengeMapper: RetrofitMapper<Challenge, RetrofitChallenge>,
    private val userStateMapper: RetrofitMapper<ChallengeDay, RetrofitUserState>,
    private val teamMapper: RetrofitMapper<Team, RetrofitTeam>,
    teamStateMapper: RetrofitMapper<ChallengeDetail, RetrofitTeamState>,
    teamAchievementMapper: RetrofitMapper<TeamAchievement, RetrofitTeamAchievement>,
    private val achievementTypeMapper: RetrofitMapper<AchievementType, RetrofitAchievementType>,
    private val achievementPeriodMapper: RetrofitMapper<PeriodType2, RetrofitAchievementPeriod>,
) : ChallengesApi {

    /**
     * Page responses of challenges go through this wrapper, while getChallenge and
     * getChallengeDetail use challengeMapper directly for single challenges.
     */
    private val challengeWrapper = PageMapper(challengeMapper)
    /**
     * teamStateMapper and teamAchievementMapper are plain constructor parameters, not properties,
     * so the client keeps only these page wrappers around them.
     */
    private val teamStateWrapper = PageMapper(teamStateMapper)
    private val teamAchievementWrapper = PageMapper(teamAchievementMapper)
    /**
     * SimpleDateFormat keeps mutable state, so both achievement queries lock on this one instance
     * before formatting. The zone is pinned to UTC, so the day sent to the server does not depend
     * on the device zone; an instant late in the evening west of UTC formats as the next calendar
     * day.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.UK).apply {
        timeZone = TimeZone.getTimeZone("UTC")
    }
    private val timestampFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.UK).apply {
        timeZone = TimeZone.getTimeZone("UTC")
    }
    /**
     * A default Gson used only to serialize the achievement type and period values before they are
     * sent as strings.
     */
    private val gson: Gson = GsonBuilder().create()

    override suspend fun listChallenges(scoringMode: ScoringMode): ApiResult<AchievementsPage<Challenge>> {
        // Same endpoint name as listChallengesFor, but without a userId. The overload chosen
        // decides whose challenges are listed.
        val result = api.getUserChallenges(scoringMode.rankKey())
        // Only the payload goes through the lambda here; the rest of the ApiResult handling is
        // left to mapResult.
        return result.mapResult { challengeWrapper.toDomain(it) }
    }

    override suspend fun listChallengesFor(
        userId: String,
        scoringMode: ScoringMode,
    ): ApiResult<AchievementsPage<Challenge>> {
        val result = api.getUserChallenges(userId, scoringMode.rankKey())
        return result.mapResult { challengeWrapper.toDomain(it) }
    }

    override suspend fun getChallenge(
        challengeId: String,
        scoringMode: ScoringMode,
    ): ApiResult<Challenge> {
        val result = api.getChallenge(challengeId, scoringMode.rankKey())
        return result.mapResult { challengeMapper.toDomain(it) }
    }

    /**
     * Fetches the first ranking page; getRanking continues from its cursor.
     */
    override suspend fun getChallengeRanking(
        challengeId: String,
        scoringMode: ScoringMode,
    ): ApiResult<AchievementsPage<ChallengeDetail>> {
        val result = api.getTeamRankings(challengeId, scoringMode.rankKey())
        return result.mapResult { teamStateWrapper.toDomain(it) }
    }

    override suspend fun updateAchievements(
        challengeId: String,
        teamId: String,
        scoringMode: ScoringMode,
        period: AchievementRankingPeriod,
    ): ApiResult<AchievementsPage<TeamAchievement>> {
        // The scoring mode is first turned into an AchievementType by fromScoreType and then into
        // its Retrofit form, so ScoringMode needs no mapper of its own.
        val achievementType = gson.toJsonUnquoted(
            achievementTypeMapper.toRetrofit(scoringMode.fromScoreType()),
        )
        val achievementPeriod =
            gson.toJsonUnquoted(achievementPeriodMapper.toRetrofit(period.period))
        // The lock is needed because suspend calls from different coroutines may format with the
        // shared instance at the same time.
        val date = synchronized(dateFormat) { dateFormat.format(period.date) }
        // This overload takes teamId, which scopes the achievements to one team. The period is
        // passed before the type, the same order getAchievements uses.
        val result = api.getAchievements(
            challengeId,
            teamId,
            achievementPeriod,
            achievementType,
            date,
        )
        return result.mapResult { teamAchievementWrapper.toDomain(it) }
    }

    override suspend fun getChallengeDetail(
        challengeId: String,
        scoringMode: ScoringMode,
    ): ApiResult<Challenge> {
        val result = api.getUserChallenge(challengeId, scoringMode.rankKey())
        return result.mapResult { challengeMapper.toDomain(it) }
    }

    /**
     * Builds its query the same way as updateAchievements but omits the team, so it asks for
     * achievements across the whole challenge.
     */
    override suspend fun getAchievements(
        challengeId: String,
        scoringMode: ScoringMode,
        period: AchievementRankingPeriod,
    ): ApiResult<AchievementsPage<TeamAchievement>> {
        val achievementType = gson.toJsonUnquoted(
            achievementTypeMapper.toRetrofit(scoringMode.fromScoreType()),
        )
        val achievementPeriod =
            gson.toJsonUnquoted(achievementPeriodMapper.toRetrofit(period.period))
        val date = synchronized(dateFormat) { dateFormat.format(period.date) }
        val result = api.getAchievements(
            challengeId,
            achievementPeriod,
            achievementType,
            date,
        )
        return result.mapResult { teamAchievementWrapper.toDomain(it) }
    }

    override suspend fun getRanking(
        challengeId: String,
        cursor: String,
        scoringMode: ScoringMode,
    ): ApiResult<AchievementsPage<ChallengeDetail>> {
        // The next page of the ranking call used by getChallengeRanking, from the cursor of the page before.
        val result = api.getTeamRankings(challengeId, cursor, scoringMode.rankKey())
        return result.mapResult { teamStateWrapper.toDomain(it) }
    }

    override suspend fun checkIn(
        challengeId: String,
        checkpointIdHash: String,
    ): ApiResult<Unit> {
        // The checkpoint hash is sent in the request body rather than the path, and the ApiResult
        // is returned without mapping because it carries no payload.
        return api.checkIn(challengeId, RetrofitCheckInBody(checkpointIdHash))
    }

    /**
     * Joining returns the user's state in the challenge, which userStateMapper converts to a
     * ChallengeDay.
     */
    override suspend fun joinChallenge(challengeId: String): ApiResult<ChallengeDay> {
        val result = api.joinChallenge(challengeId)
        return result.mapResult { userStateMapper.toDomain(it) }
    }

    /**
     * The join and leave calls return the API's Unit result as it is, with no mapping step.
     */
    override suspend fun joinTeam(teamId: String): ApiResult<Unit> {
        return api.joinTeam(teamId)
    }

    override suspend fun leaveChallenge(challengeId: String): ApiResult<Unit> {
        return api.leaveChallenge(challengeId)
    }

    override suspend fun leaveTeam(teamId: String): ApiResult<Unit> {
        return api.leaveTeam(teamId)
    }

    /**
     * First page of the challenges for a region; the overload below takes the cursor for the pages
     * after it.
     */
    override suspend fun getChallenges(region: String): ApiResult<AchievementsPage<Challenge>> {
        val result = api.getChallenges(region)
        return result.mapResult { challengeWrapper.toDomain(it) }
    }

    override suspend fun getChallenges(
        region: String,
        cursor: String,
    ): ApiResult<AchievementsPage<Challenge>> {
        val result = api.getChallenges(region, cursor)
        return result.mapResult { challengeWrapper.toDomain(it) }
    }

    /**
     * First page of achievements for one challenge day; the overload below continues from a
     * cursor.
     */
    override suspend fun getCurrentAchievements(
        challengeId: String,
        challengeDayId: String,
    ): ApiResult<AchievementsPage<TeamAchievement>> {
        val result = api.getCurrentAchievements(challengeId, challengeDayId)
        return result.mapResult { teamAchievementWrapper.toDomain(it) }
    }

    override suspend fun getCurrentAchievements(
        challengeId: String,
        challengeDayId: String,
        cursor: String,
    ): ApiResult<AchievementsPage<TeamAchievement>> {
        // The next page of the current achievements, from the cursor of the page before. The result is mapped
        // through the same page wrapper as the first page.
        val result = api.getCurrentAchievements(challengeId, challengeDayId, cursor)
        return result.mapResult { teamAchievementWrapper.toDomain(it) }
    }

    /**
     * Single team lookup, converted with teamMapper rather than a page wrapper.
     */
    override suspend fun getTeam(teamId: String): ApiResult<Team> {
        val result = api.getTeam(teamId)
        return result.mapResult { teamMapper.toDomain(it) }
    }
}
