/*
 * Leaves a challenge either alone or as a given team; both calls return Unit results.
 */
package com.melvetor.shared.challenges

import app.challenges3.Challenge
import api.signing.ApiResult

interface LeaveChallengeUseCase {
    suspend fun leave(challenge: Challenge): ApiResult<Unit>
    suspend fun leaveAsTeam(teamId: TeamIdString, challenge: Challenge): ApiResult<Unit>
}
