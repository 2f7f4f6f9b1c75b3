/*
 * Drives the join, leave and user-challenges use cases against the base class's backend. It uses a
 * Room user challenge DAO and a ChallengesManager whose only working members are the opted-in
 * flag. After logging in for a token and fetching two challenges, the test checks after each step
 * which idHash values the DAO holds and whether the flag is set. The order matters: a failed team
 * join must change neither, opt-in stays on while one joined challenge is still stored, and the
 * last step deletes a stored row and expects the fetch to restore it.
 */
package app.challenges3

import api.signing.ApiResult
import app.account.AccountApiFactory
import app.challenges.ChallengesApiFactory
import app.challenges2.ChallengeDaoFactory
import app.database.FileRoomDatabase
import app.util.AppVersionProviderImpl
import com.melvetor.shared.challenges.ChallengesManager
import config.ApiConfig
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.server.StandInServerTest
import java.lang.reflect.Proxy

/**
 * Joining, leaving and fetching the user's challenges through the app's challenges client (on the
 * stand-in backend) keep the stored challenges and the opted-in flag in step.
 */
@RunWith(RobolectricTestRunner::class)
class ChallengeMembershipTest : StandInServerTest() {

    private val dao = ChallengeDaoFactory.createUserChallengeDao(FileRoomDatabase(app, "membership-test"))
    private var flag = false
    /**
     * Every ChallengesManager member the use cases call, other than the two overridden below,
     * throws UnsupportedOperationException carrying the method's name, so reaching any other
     * member fails the test and names it.
     */
    private val unused = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(ChallengesManager::class.java)) {
        _, method, _ -> throw UnsupportedOperationException(method.name)
    } as ChallengesManager
    /**
     * Delegates everything to the throwing proxy but keeps opt-in in the plain field flag, so the
     * assertions read exactly what the use cases set.
     */
    private val manager = object : ChallengesManager by unused {
        override val isOptedIn get() = flag
        override fun setOptedIn(optedIn: Boolean) { flag = optedIn }
    }

    @Test
    fun joinAndLeaveKeepStoreAndOptInInStep() = runBlocking {
        // Logs in without credentials to obtain an install token; useToken runs before the
        // challenges client is created, so every challenges call below is made as this install.
        val install = (AccountApiFactory.createAccountApi(app, AppVersionProviderImpl(), ApiConfig())
            .login(null, null, "1.0", "brand", "14") as ApiResult.Success).value!!
        useToken(install.token)
        val api = ChallengesApiFactory.create(app, AppVersionProviderImpl(), ApiConfig())
        val walk = (api.getChallenge("walk-100k", ScoringMode.TOTAL) as ApiResult.Success).value!!
        val cup = (api.getChallenge("team-cup", ScoringMode.TOTAL) as ApiResult.Success).value!!
        val join = JoinChallengeUseCaseImpl(api, dao, manager)
        val leave = LeaveChallengeUseCaseImpl(api, dao, manager)
        // Sorted so the comparisons do not depend on the DAO's row order; after joining walk-100k
        // and then team-cup it yields [team-cup, walk-100k].
        suspend fun stored() = dao.getAll().map { it.idHash }.sorted()

        // Joining as team nowhere is expected to fail, and that failure must neither store the
        // challenge nor turn opt-in on.
        assertTrue(join.joinAsTeam("nowhere", cup) is ApiResult.Failure)
        assertEquals(emptyList<String>(), stored())
        assertFalse(manager.isOptedIn)

        join.join(walk)
        join.joinAsTeam("red", cup)
        assertEquals(listOf("team-cup", "walk-100k"), stored())
        assertTrue(manager.isOptedIn)

        leave.leave(walk)
        assertEquals(listOf("team-cup"), stored())
        assertTrue(manager.isOptedIn)
        leave.leaveAsTeam("red", cup)
        assertEquals(emptyList<String>(), stored())
        assertFalse(manager.isOptedIn)

        // The user's challenges fetched from the server are stored again.
        join.join(walk)
        // Deleting only the local row leaves the membership on the backend, so fetching the
        // challenges for me must write walk-100k back into the DAO.
        dao.delete(walk)
        DefaultGetUserChallengesUseCase(api, dao, manager).getUserChallengesFor("me", ScoringMode.TOTAL)
        assertEquals(listOf("walk-100k"), stored())
    }
}
