/*
 * Joins a challenge either alone, returning a ChallengeDay, or as a given team, returning Unit on
 * success.
 */
package com.melvetor.shared.challenges

import app.challenges3.Challenge
import app.challenges3.ChallengeDay
import api.signing.ApiResult

interface JoinChallengeUseCase {
    suspend fun join(challenge: Challenge): ApiResult<ChallengeDay>
    suspend fun joinAsTeam(teamId: TeamIdString, challenge: Challenge): ApiResult<Unit>
}
