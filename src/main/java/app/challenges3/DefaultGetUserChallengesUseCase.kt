/*
 * Fetches challenge lists from the API and caches every returned challenge in the DAO, then hands
 * the result back unchanged. Failed results, and successes with a null value, pass through with no
 * side effects.
 */
package app.challenges3

import api.signing.AchievementsPage
import api.signing.ApiResult
import com.melvetor.shared.challenges.ChallengesApi
import com.melvetor.shared.challenges.ChallengesManager
import com.melvetor.shared.challenges.GetUserChallengesUseCase
import com.melvetor.shared.challenges.UserChallengeDao

class DefaultGetUserChallengesUseCase(
    private val api: ChallengesApi,
    private val challengeDao: UserChallengeDao,
    private val challengesManager: ChallengesManager
) : GetUserChallengesUseCase {

    override suspend fun getUserChallenges(scoringMode: ScoringMode): ApiResult<AchievementsPage<Challenge>> {
        return when (val result = api.listChallenges(scoringMode)) {
            is ApiResult.Success -> {
                result.value?.let { page ->
                    val challenges = page.challenges.toTypedArray()
                    challengeDao.insert(*challenges)
                    // Only the current user's list updates the opt-in flag: an empty page marks
                    // the user as not joined, and any challenge marks them as joined.
                    challengesManager.setOptedIn(challenges.isNotEmpty())
                }
                result
            }
            else -> result
        }
    }

    override suspend fun getUserChallengesFor(
        userId: String,
        scoringMode: ScoringMode
    ): ApiResult<AchievementsPage<Challenge>> {
        return when (val result = api.listChallengesFor(userId, scoringMode)) {
            is ApiResult.Success -> {
                // Another user's challenges are cached as well, but this user's opt-in flag is
                // left as it is.
                result.value?.let { page ->
                    val challenges = page.challenges.toTypedArray()
                    challengeDao.insert(*challenges)
                }
                result
            }
            else -> result
        }
    }
}
