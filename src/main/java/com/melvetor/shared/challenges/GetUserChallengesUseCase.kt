package com.melvetor.shared.challenges

import app.challenges3.Challenge
import app.challenges3.ScoringMode
import api.signing.AchievementsPage
import api.signing.ApiResult

interface GetUserChallengesUseCase {
    suspend fun getUserChallenges(scoringMode: ScoringMode): ApiResult<AchievementsPage<Challenge>>
    /**
     * Same page type as getUserChallenges, narrowed by teamId.
     */
    suspend fun getUserChallengesFor(
        teamId: TeamIdString, scoringMode: ScoringMode
    ): ApiResult<AchievementsPage<Challenge>>
}
