/*
 * Imports step history from Google Fit as one-off background work through WorkManager.
 * enqueueImport puts a start time in the input data and enqueues unique work with storage and
 * battery constraints, replacing any import already under WORK_NAME. doWork reads the start time
 * back, takes the current moment as the end and passes both to StepsSyncer. The Fit notification
 * follows each run, and buildResult uses the attempt count to choose between a retry and a final
 * failure.
 */
package com.melvetor.stepsapp.sync.google.fit

import android.content.Context
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.melvetor.stepsapp.R
import fit.sync.StepsSyncer
import fit.sync.Result as SyncResult
import java.util.Calendar
import java.util.Date
import java.util.TimeZone
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import notification.PedometerNotifications
import notification.PedometerNotifications.FitState
import app.prefs.PreferenceKeys

class GoogleFitImportWorker(
    private val appContext: Context,
    params: WorkerParameters
) : CoroutineWorker(appContext, params) {
    override suspend fun doWork(): Result {
        return withContext(Dispatchers.IO) {
            val startInputDate = inputData.getLong(INPUT_DATA_KEY, DEFAULT_START_TIME)
            // The end is the current instant in milliseconds since the epoch; the UTC zone changes
            // only the calendar fields, not timeInMillis.
            val endInputDate = Calendar.getInstance(TimeZone.getTimeZone("UTC")).apply {
                time = Date()
            }.timeInMillis
            // A run that was stopped before the sync starts returns failure without touching the
            // notification.
            if (isStopped) return@withContext Result.failure()
            PedometerNotifications.updateGoogleFitNotification(appContext, FitState.FitRunning)

            val result = StepsSyncer(appContext, startInputDate, endInputDate).syncSteps()

            when (result) {
                is SyncResult.Error -> {
                    // An error goes to buildResult, which chooses between a retry and a failure.
                    buildResult(result.message)
                }
                is SyncResult.Idle -> {
                    PedometerNotifications.updateGoogleFitNotification(appContext, FitState.FitSuccess)
                    Result.success()
                }
            }
        }
    }

    private fun buildResult(message: String): Result {
        // runAttemptCount starts at 0, so attempts 0 to 4 retry and the sixth run gives up (or the next one, when a
        // run stopped by its constraints took the count of the sixth).
        return if (runAttemptCount >= 5) {
            // GoogleFitActivity clears this flag again before each new sync or import.
            PreferenceKeys.premiumStore().setGoogleFitLastSyncFailed(appContext, true)
            PedometerNotifications.updateGoogleFitNotification(
                appContext,
                FitState.FitError(
                    title = appContext.getString(R.string.google_fit_import_from),
                    error = message
                )
            )
            // The error message is returned in the output data under ERROR_KEY.
            Result.failure(buildErrorData(message))
        } else {
            // Until WorkManager runs the next attempt after its backoff, the notification shows
            // the cancelled state.
            PedometerNotifications.updateGoogleFitNotification(appContext, FitState.FitCancelled)
            Result.retry()
        }
    }

    private fun buildErrorData(message: String) = Data.Builder()
        .putString(ERROR_KEY, message)
        .build()

    companion object {
        const val WORK_NAME = "import_work_name"
        private const val INPUT_DATA_KEY = "INPUT_DATA_KEY"
        private const val ERROR_KEY = "ERROR_KEY"

        // 2014-10-28 00:00 UTC
        internal const val DEFAULT_START_TIME = 1414454400000L

        // startInputDate defaults to DEFAULT_START_TIME, so a call with only a context imports
        // everything from that point up to now.
        fun enqueueImport(
            context: Context,
            startInputDate: Long = DEFAULT_START_TIME
        ) {
            val constraints = Constraints.Builder().apply {
                setRequiresStorageNotLow(true)
                setRequiresBatteryNotLow(true)
            }.build()

            val inputData = Data.Builder()
                .putLong(INPUT_DATA_KEY, startInputDate)
                .build()

            val workRequest = OneTimeWorkRequestBuilder<GoogleFitImportWorker>()
                .setConstraints(constraints)
                .setInputData(inputData)
                .build()

            // Under REPLACE, any pending or running work named WORK_NAME is cancelled in favour of
            // this request. WORK_NAME is the same name GoogleFitActivity observes.
            WorkManager.getInstance(context).enqueueUniqueWork(
                WORK_NAME,
                ExistingWorkPolicy.REPLACE,
                workRequest
            )
        }
    }
}
