/*
 * Leaves a challenge on the server, either alone or as a team, and on an ApiResult.Success deletes
 * the local record through removeMembership. Failed responses are returned without touching local
 * state, mirroring the join flow in reverse.
 */
package app.challenges3

import api.signing.ApiResult
import com.melvetor.shared.challenges.ChallengesApi
import com.melvetor.shared.challenges.ChallengesManager
import com.melvetor.shared.challenges.LeaveChallengeUseCase
import com.melvetor.shared.challenges.UserChallengeDao

/**
 * Завершение участия в конкурсе
 */
class LeaveChallengeUseCaseImpl(
    private val api: ChallengesApi,
    private val dao: UserChallengeDao,
    private val challengesManager: ChallengesManager,
) : LeaveChallengeUseCase {

    private suspend fun removeMembership(challenge: Challenge) {
        dao.delete(challenge)
        // The opt-in flag is cleared only when no stored challenge remains. For example, with two
        // stored, deleting one leaves one, so the flag stays true.
        if (dao.getAll().isEmpty()) {
            challengesManager.setOptedIn(false)
        }
    }

    override suspend fun leave(challenge: Challenge): ApiResult<Unit> =
        api.leaveChallenge(challenge.idHash)
            .also {
                if (it is ApiResult.Success) {
                    removeMembership(challenge)
                }
            }

    override suspend fun leaveAsTeam(teamId: String, challenge: Challenge): ApiResult<Unit> {
        return api.leaveTeam(teamId)
            .also {
                if (it is ApiResult.Success) {
                    removeMembership(challenge)
                }
            }
    }
}
