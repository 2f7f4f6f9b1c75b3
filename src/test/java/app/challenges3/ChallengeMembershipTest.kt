package app.challenges3

import api.signing.AchievementsPage
import api.signing.ApiException
import api.signing.ApiResult
import app.challenges2.ChallengeDaoFactory
import app.database.FileRoomDatabase
import com.melvetor.shared.challenges.ChallengesApi
import com.melvetor.shared.challenges.ChallengesManager
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.lang.reflect.Proxy

/**
 * Joining, leaving and fetching the user's challenges keep the stored challenges and the opted-in
 * flag in step. The server answers through a fake ChallengesApi (its Retrofit client is not in the
 * build yet).
 */
@RunWith(RobolectricTestRunner::class)
class ChallengeMembershipTest {

    private inline fun <reified T> unused(): T = Proxy.newProxyInstance(
        T::class.java.classLoader, arrayOf(T::class.java)
    ) { _, method, _ -> throw UnsupportedOperationException(method.name) } as T

    private val dao = ChallengeDaoFactory.createUserChallengeDao(
        FileRoomDatabase(RuntimeEnvironment.getApplication(), "membership-test")
    )
    private var serverUp = true
    private var mine = listOf<Challenge>()
    private val api = object : ChallengesApi by unused() {
        private fun <T> answer(value: T?): ApiResult<T> =
            if (serverUp) ApiResult.Success(value) else ApiResult.Failure(ApiException(503, "down"))
        override suspend fun joinChallenge(challengeId: String) = answer<ChallengeDay>(null)
        override suspend fun leaveChallenge(challengeId: String) = answer(Unit)
        override suspend fun listChallenges(scoringMode: ScoringMode) = answer(AchievementsPage(null, null, mine))
    }
    private var flag = false
    private val manager = object : ChallengesManager by unused() {
        override val isOptedIn get() = flag
        override fun setOptedIn(optedIn: Boolean) { flag = optedIn }
    }

    private fun challenge(id: Int) = Challenge(
        id, "c$id", "Walk $id", null, null, null, null, null, null, null, null, null, 10000, 1,
        ActivityType.STEPS, ParticipationType.PERSONAL, null, true, false, false, CreatorInfo("Club"),
        null, null, null, null, null, null, null, AppTheme.NONE, null, null
    )

    @Test
    fun joinAndLeaveKeepStoreAndOptInInStep() = runBlocking {
        val join = JoinChallengeUseCaseImpl(api, dao, manager)
        val leave = LeaveChallengeUseCaseImpl(api, dao, manager)

        serverUp = false
        assertTrue(join.join(challenge(1)) is ApiResult.Failure)
        assertEquals(emptyList<Int>(), dao.getAll().map { it.id })
        assertFalse(manager.isOptedIn)

        serverUp = true
        join.join(challenge(1))
        join.join(challenge(2))
        assertEquals(listOf(1, 2), dao.getAll().map { it.id }.sorted())
        assertTrue(manager.isOptedIn)

        leave.leave(challenge(1))
        assertEquals(listOf(2), dao.getAll().map { it.id })
        assertTrue(manager.isOptedIn)
        leave.leave(challenge(2))
        assertEquals(emptyList<Int>(), dao.getAll().map { it.id })
        assertFalse(manager.isOptedIn)
    }

    @Test
    fun fetchedUserChallengesAreStored() = runBlocking {
        mine = listOf(challenge(3), challenge(4))
        DefaultGetUserChallengesUseCase(api, dao, manager).getUserChallenges(ScoringMode.TOTAL)
        assertEquals(listOf(3, 4), dao.getAll().map { it.id }.sorted())
        assertTrue(manager.isOptedIn)

        LeaveChallengeUseCaseImpl(api, dao, manager).leave(challenge(3))
        assertTrue(manager.isOptedIn)
    }
}
