package com.melvetor.stepsapp.sync

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import api.signing.ApiResult
import com.melvetor.shared.steps.StepsApi
import com.melvetor.stepsapp.model.BaseInterval
import com.melvetor.stepsapp.model.HourInterval
import com.melvetor.stepsapp.model.toHourlySteps
import app.util.AppVersionProviderImpl
import config.ApiConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import app.steps.api.StepsApiFactory
import timber.log.Timber
import java.util.Date
import java.util.concurrent.TimeUnit

/**
 * Runs on the IO dispatcher and uploads hourly step intervals not yet synced from the last 336
 * hours. It drops recent low-count hours and sends the rest in batches of 25 to createHourlySteps.
 * Once a batch is accepted, it stamps each interval in that batch as synced and saves it. The
 * first failed batch ends the work with failure, but earlier batches stay marked, so a later run
 * sends only what remains.
 */
internal class SyncStepsWorker(appContext: Context, parameters: WorkerParameters) :
        CoroutineWorker(appContext, parameters) {
    private var stepsApi: StepsApi = StepsApiFactory.createStepsApi(
            appContext,
            AppVersionProviderImpl(),
            ApiConfig()
    )

    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
        Timber.d("Retrieving intervals")
        // Collect hourly steps which have not been synced yet.
        val now = Date()
        val unSyncedIntervals =
                BaseInterval.getUnSyncedIntervalsForClass(HourInterval::class.java, BACKWARD_SPAN_HOURS)
                .filter {
                    // The stored timestamp is in seconds; multiplying by 1000 puts it on the same
                    // millisecond scale as Date.time.
                    val updatedTimestamp = it.timestamp * 1000
                    val diff: Long = now.time - updatedTimestamp
                    // toHours truncates. At 90 minutes old, diff is 5,400,000 ms, giving 1 hour,
                    // which is not above 1, so the interval is kept only with more than 10 steps.
                    // At 2 h 5 m, diffHour is 2, so it is kept whatever its count.
                    val diffHour = TimeUnit.MILLISECONDS.toHours(diff)
                    // Skip intervals from the last hour that have only a few steps.
                    it.steps > 10 || diffHour > 1L
        }
            .takeLast(BACKWARD_SPAN_HOURS)
        if (unSyncedIntervals.isEmpty()) {
            Timber.d("Steps are up-to-date")
            return@withContext Result.success()
        } else if (!isActive) {
            Timber.d("Cancelled work")
            return@withContext Result.success()
        }
        Timber.d("Syncing ${unSyncedIntervals.size} intervals")
        // A full 336-interval backlog gives 14 chunks: 13 of 25 and a last one of 11.
        val chunks = unSyncedIntervals.chunked(25)
        for (chunk in chunks) {
            val requestList = chunk.map(HourInterval::toHourlySteps)
            val result = stepsApi.createHourlySteps(requestList)
            if (result !is ApiResult.Success) {
                return@withContext Result.failure()
            }
            for (interval in chunk) {
                // Copying updatedTimestamp into syncedTimestamp records which version of the
                // interval was uploaded.
                interval.syncedTimestamp = interval.updatedTimestamp
                interval.update()
            }
        }
        Result.success()
    }

    companion object {
        /**
         * Fourteen days times 24 gives 336. The value is used both as the look-back span and as
         * the upload cap.
         */
        private val BACKWARD_SPAN_HOURS = TimeUnit.DAYS.toHours(14L).toInt()
    }
}
