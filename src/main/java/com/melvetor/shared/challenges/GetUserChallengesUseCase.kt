/*
 * Fetches a page of challenges under a scoring mode, either with no user argument or, through
 * getUserChallengesFor, for a given user id.
 */
package com.melvetor.shared.challenges

import app.challenges3.Challenge
import app.challenges3.ScoringMode
import api.signing.AchievementsPage
import api.signing.ApiResult

interface GetUserChallengesUseCase {
    suspend fun getUserChallenges(scoringMode: ScoringMode): ApiResult<AchievementsPage<Challenge>>
    /**
     * Same page type as getUserChallenges, narrowed by userId.
     */
    suspend fun getUserChallengesFor(
        userId: UserIdString, scoringMode: ScoringMode
    ): ApiResult<AchievementsPage<Challenge>>
}
