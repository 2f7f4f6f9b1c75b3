/*
 * Declares the suspending remote calls for challenges: fetching one challenge, listing challenges
 * per user or region, paging rankings and achievement lists, and joining, leaving or checking in
 * to challenges and teams. Every call returns an ApiResult, and each list call wraps its items in
 * an AchievementsPage. Ranking pages hold ChallengeDetail entries, imported under the alias
 * RankingEntry, and achievement pages hold TeamAchievement values under the alias
 * ChallengeUserAchievement. Paged reads come in pairs, one taking only the base arguments and one
 * also taking a cursor string for a later page.
 */
package com.melvetor.shared.challenges

import achievements.AchievementRankingPeriod
import achievements.TeamAchievement as ChallengeUserAchievement
import app.challenges3.Challenge
import app.challenges3.ChallengeDay
import app.challenges3.ChallengeDetail as RankingEntry
import app.challenges3.ScoringMode
import app.challenges3.Team
import api.signing.AchievementsPage
import api.signing.ApiResult

interface ChallengesApi {
    /**
     * Returns one Challenge by id under a scoring mode; getChallengeDetail below takes the same
     * arguments and returns the same type.
     */
    suspend fun getChallenge(challengeId: ChallengeIdString,
                             scoringMode: ScoringMode): ApiResult<Challenge>

    suspend fun getChallengeDetail(challengeId: ChallengeIdString,
                                   scoringMode: ScoringMode): ApiResult<Challenge>

    /**
     * Lists challenges for a given user id, whereas listChallenges below takes only the scoring
     * mode.
     */
    suspend fun listChallengesFor(userId: UserIdString,
                                  scoringMode: ScoringMode): ApiResult<AchievementsPage<Challenge>>

    suspend fun listChallenges(scoringMode: ScoringMode): ApiResult<AchievementsPage<Challenge>>

    suspend fun getChallengeRanking(
        challengeId: ChallengeIdString,
        scoringMode: ScoringMode
    ): ApiResult<AchievementsPage<RankingEntry>>

    /**
     * Same as getChallengeRanking, for the page at the given cursor.
     */
    suspend fun getRanking(challengeId: ChallengeIdString,
                           cursor: String,
                           scoringMode: ScoringMode): ApiResult<AchievementsPage<RankingEntry>>

    /**
     * This overload adds a page cursor; the overload below omits it, and neither takes a scoring mode.
     */
    suspend fun getCurrentAchievements(challengeId: ChallengeIdString,
                                       challengeDayId: ChallengeDayIdString,
                                       cursor: String): ApiResult<AchievementsPage<ChallengeUserAchievement>>

    suspend fun getCurrentAchievements(challengeId: ChallengeIdString,
                                       challengeDayId: ChallengeDayIdString): ApiResult<AchievementsPage<ChallengeUserAchievement>>

    /**
     * Takes the same challenge and day ids as getCurrentAchievements plus a scoring mode and a
     * ranking period, and returns an achievement page.
     */
    suspend fun updateAchievements(challengeId: ChallengeIdString,
                                   challengeDayId: ChallengeDayIdString,
                                   scoringMode: ScoringMode,
                                   period: AchievementRankingPeriod): ApiResult<AchievementsPage<ChallengeUserAchievement>>

    /**
     * Same as updateAchievements, but without a challenge day id.
     */
    suspend fun getAchievements(challengeId: ChallengeIdString,
                                scoringMode: ScoringMode,
                                period: AchievementRankingPeriod): ApiResult<AchievementsPage<ChallengeUserAchievement>>

    suspend fun getTeam(teamId: TeamIdString): ApiResult<Team>

    /**
     * Team joins and leaves return Unit on success, while joinChallenge returns a ChallengeDay.
     */
    suspend fun joinTeam(teamId: TeamIdString): ApiResult<Unit>

    suspend fun joinChallenge(challengeId: ChallengeIdString): ApiResult<ChallengeDay>

    suspend fun leaveTeam(teamId: TeamIdString): ApiResult<Unit>

    suspend fun leaveChallenge(challengeId: ChallengeIdString): ApiResult<Unit>

    /**
     * Checks the user in at a checkpoint of the challenge, given by the checkpoint's id hash.
     */
    suspend fun checkIn(challengeId: ChallengeIdString,
                        checkpointIdHash: String): ApiResult<Unit>

    /**
     * Overload: the single-argument version drops the cursor and keeps only the region.
     */
    suspend fun getChallenges(region: String,
                              cursor: String): ApiResult<AchievementsPage<Challenge>>

    suspend fun getChallenges(region: String): ApiResult<AchievementsPage<Challenge>>

}
