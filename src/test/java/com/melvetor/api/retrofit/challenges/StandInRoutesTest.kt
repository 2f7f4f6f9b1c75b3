/*
 * Checks the backend the base class serves: hourly uploads, team rankings, and a joined challenge
 * with check-ins. signIn logs in a fresh install and makes its token current, so each upload, join
 * or check-in after it is made as that install. Tests read the backend's stored state through
 * server. challengesApi builds the Retrofit challenges service directly on ApiClient with the same
 * config, signer and headers the factories use.
 */
package com.melvetor.api.retrofit.challenges

import api.signing.ApiException
import api.signing.ApiRequestSigner
import api.signing.ApiResult
import api.signing.ApiSettingsImpl
import app.account.AccountApiFactory
import app.api.ApiClient
import app.api.AppHeaderProvider
import app.challenges.RetrofitCheckInBody
import app.steps.HourlySteps
import app.steps.api.StepsApiFactory
import app.util.AppVersionProviderImpl
import config.ApiConfig
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.server.StandInServerTest
import java.util.Date

/**
 * Steps uploaded through the app's steps client are stored on the stand-in backend by hour, and
 * its challenge rankings count them.
 */
@RunWith(RobolectricTestRunner::class)
class StandInRoutesTest : StandInServerTest() {
    /**
     * The hour every upload uses unless a time is given; the third upload in the first test is
     * 3600000 ms later.
     */
    private val hour = Date(1714557600000)

    /** Registers a new install and makes its token the app's. */
    private fun signIn() = runBlocking {
        val api = AccountApiFactory.createAccountApi(app, AppVersionProviderImpl(), ApiConfig())
        val install = (api.login(null, null, "1.0", "brand", "14") as ApiResult.Success).value!!
        useToken(install.token)
    }

    private fun upload(steps: Int, at: Date = hour) = runBlocking {
        StepsApiFactory.createStepsApi(app, AppVersionProviderImpl(), ApiConfig())
            .createHourlySteps(listOf(HourlySteps(steps, steps / 20, steps * 0.7f, 60f, at)))
    }

    @Test
    fun uploadedHoursAreStoredOncePerHour() {
        signIn()
        upload(100)
        // The second upload to the same hour replaces the first, and its answer holds only the
        // 300-step row.
        val answer = upload(300) as ApiResult.Success
        upload(50, Date(hour.time + 3600_000))

        assertEquals(listOf(HourlySteps(300, 15, 210f, 60f, hour)), answer.value)
        // The backend keeps the hours under key 1, one entry per hour; the first value of each
        // entry is its steps, 300 for the first hour and 50 for the next.
        assertEquals(listOf(300f, 50f), server.hours.getValue("1").values.map { it[0] })
    }

    private fun challengesApi(): RetrofitChallengesApi {
        val settings = ApiSettingsImpl(ApiConfig())
        return ApiClient(app, settings, AppHeaderProvider(AppVersionProviderImpl()), ApiRequestSigner(settings), ApiConfig())
            .createService(RetrofitChallengesApi::class.java)
    }

    @Test
    fun teamRankingCountsUploadedSteps() = runBlocking {
        val api = challengesApi()
        // Each pass signs in as a new install, so the three joins come from three users, and the
        // last of them joined blue with 2000 steps.
        for ((team, steps) in listOf("red" to 1000, "blue" to 4000, "blue" to 2000)) {
            signIn()
            api.joinTeam(team)
            upload(steps, Date())
        }
        // Only the current install, blue's 2000-step member, leaves, so blue keeps one member with
        // 4000 steps.
        api.leaveTeam("blue")

        val ranking = (api.getTeamRankings("team-cup", "total_rank") as ApiResult.Success).value!!.results

        // Ranked by total, blue with 4000 comes before red with 1000, and each team has one
        // member.
        assertEquals(listOf("blue" to 4000, "red" to 1000), ranking.map { it.team.idHash to it.steps })
        assertEquals(listOf(1, 2), ranking.map { it.rankTotal })
        assertEquals(listOf(1, 1), ranking.map { it.team.memberCount })
    }

    @Test
    fun joinedChallengeShowsProgressAndCheckIns() = runBlocking {
        val api = challengesApi()
        signIn()
        upload(700, Date())
        // Steps were uploaded for the current time before joining, and the joined challenge's user
        // state and result must report those 700.
        api.joinChallenge("walk-100k")
        api.checkIn("walk-100k", RetrofitCheckInBody("park"))

        val joined = (api.getUserChallenge("walk-100k", "rank") as ApiResult.Success).value!!
        api.leaveChallenge("walk-100k")
        // After leaving, the same request still succeeds, but with an empty user state.
        val left = (api.getUserChallenge("walk-100k", "rank") as ApiResult.Success).value!!

        assertEquals(listOf(700), joined.userState!!.map { it.steps })
        assertEquals(700, joined.result!!.steps)
        assertNotNull(joined.checkpoints!!.single().checkedIn)
        assertEquals(emptyList<Any>(), left.userState)
        // Checking in at an unknown checkpoint is answered with a Failure carrying an
        // ApiException.
        assertTrue((api.checkIn("walk-100k", RetrofitCheckInBody("nowhere")) as ApiResult.Failure).error is ApiException)
    }
}
