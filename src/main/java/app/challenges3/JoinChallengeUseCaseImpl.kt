/*
 * Joins a challenge on the server, either alone or through a team, and changes local state only
 * when the response is ApiResult.Success. On success, saveMembership stores the challenge in the
 * DAO and marks the user as opted in. Failed results are returned unchanged, and nothing is
 * stored.
 */
package app.challenges3

import api.signing.ApiResult
import com.melvetor.shared.challenges.ChallengesApi
import com.melvetor.shared.challenges.ChallengesManager
import com.melvetor.shared.challenges.JoinChallengeUseCase
import com.melvetor.shared.challenges.UserChallengeDao

class JoinChallengeUseCaseImpl(
    private val api: ChallengesApi,
    private val dao: UserChallengeDao,
    private val challengesManager: ChallengesManager,
) : JoinChallengeUseCase {

    private suspend fun saveMembership(challenge: Challenge) {
        dao.insert(challenge)
        challengesManager.setOptedIn(true)
    }

    override suspend fun join(challenge: Challenge): ApiResult<ChallengeDay> =
        api.joinChallenge(challenge.idHash)
            .also {
                if (it is ApiResult.Success) {
                    saveMembership(challenge)
                }
            }

    override suspend fun joinAsTeam(
        teamId: String,
        challenge: Challenge,
    ): ApiResult<Unit> {
        // The request is sent for teamId only; the challenge argument is used just for the local
        // record.
        return api.joinTeam(teamId)
            .also {
                if (it is ApiResult.Success) {
                    saveMembership(challenge)
                }
            }
    }
}
