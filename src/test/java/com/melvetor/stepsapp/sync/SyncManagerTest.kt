package com.melvetor.stepsapp.sync

import androidx.work.WorkInfo
import androidx.work.WorkManager
import api.signing.ApiResult
import app.account.AccountApiFactory
import app.prefs.PreferenceKeys
import app.util.AppVersionProviderImpl
import com.melvetor.stepsapp.model.HourInterval
import config.ApiConfig
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.server.StandInServerTest

/** Hourly steps are uploaded by the sync that SyncManager schedules, for a user who joined a challenge. */
@RunWith(RobolectricTestRunner::class)
class SyncManagerTest : StandInServerTest() {
    private val hourStart = (System.currentTimeMillis() / 3600_000 - 3) * 3600

    /** A registered user who agreed to the terms and joined a challenge, with one counted hour ([stored] adds more). */
    private fun syncOnce(token: String?, stored: () -> Unit = {}): WorkInfo.State {
        useToken(token)
        PreferenceKeys.appPrefs().setTosAgreed(app, true)
        PreferenceKeys.stringPrefs().setDidJoinChallenge(app, true)
        val steps = startApp()
        HourInterval.getIntervalOrCreateNew(hourStart).apply { this.steps = 500; updatedTimestamp = hourStart + 60 }.update()
        stored()
        steps.syncManager.scheduleImmediateSync()
        val work = { WorkManager.getInstance(app).getWorkInfosForUniqueWork("immediate-sync").get().single() }
        waitFor(work) { work().state.isFinished }
        return work().state
    }

    @Test
    fun hoursAreUploadedAndMarked() {
        val install = runBlocking {
            (AccountApiFactory.createAccountApi(app, AppVersionProviderImpl(), ApiConfig())
                .login(null, null, "1.0", "brand", "14") as ApiResult.Success).value!!
        }

        assertEquals(WorkInfo.State.SUCCEEDED, syncOnce(install.token))

        assertEquals(500f, server.hours.getValue("1").getValue(hourStart * 1000)[0])
        assertEquals(hourStart + 60, HourInterval.getIntervalOrCreateNew(hourStart).syncedTimestamp)
    }

    @Test
    fun syncedHoursAreNotSentAgain() {
        // An hour uploaded before is sent again on every sync, so once enough are stored new hours never reach the server.
        val token = runBlocking {
            (AccountApiFactory.createAccountApi(app, AppVersionProviderImpl(), ApiConfig())
                .login(null, null, "1.0", "brand", "14") as ApiResult.Success).value!!.token
        }
        val earlier = hourStart - 3600

        assertEquals(WorkInfo.State.SUCCEEDED, syncOnce(token) {
            HourInterval.getIntervalOrCreateNew(earlier).apply { steps = 300; updatedTimestamp = earlier + 60; syncedTimestamp = earlier + 60 }.update()
        })

        assertEquals(listOf(hourStart * 1000), server.hours.getValue("1").keys.toList())
    }

    @Test
    fun refusedUploadLeavesHoursUnmarked() {
        assertEquals(WorkInfo.State.FAILED, syncOnce("unknown"))

        assertEquals(0L, HourInterval.getIntervalOrCreateNew(hourStart).syncedTimestamp)
    }
}
