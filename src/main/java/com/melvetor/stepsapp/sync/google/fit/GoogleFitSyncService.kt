/*
 * Runs a service that syncs steps through StepsSyncer from a stored start time up to now, again
 * and again, waiting a minute after each pass. The state saved by setState lets shouldRestart and
 * stopService decide whether to restart or to send a stop. Repeated errors end the loop: sync is
 * disabled, an error notification is shown and CoreService is started in its place.
 */
package com.melvetor.stepsapp.sync.google.fit

import android.content.Context
import android.content.Intent
import androidx.core.content.ContextCompat
import com.melvetor.stepsapp.R
import com.melvetor.stepsapp.core.CoreService
import java.util.Calendar
import java.util.Date
import java.util.TimeZone
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import notification.PedometerNotifications
import notification.PedometerNotifications.FitState
import app.prefs.PreferenceKeys
import app.service.BaseService
import app.service.BaseService.ServiceAction
import app.service.BaseService.ServiceState
import fit.sync.Result
import fit.sync.StepsSyncer
import app.util.WakeLockManager.WakeLockType

class GoogleFitSyncService : BaseService() {

    private val scope: CoroutineScope = MainScope()
    private var syncJob: Job? = null
    /**
     * Counts consecutive Error results. Only an Idle result resets it, and onStarted does not, so
     * the count carries over when the loop is relaunched in the same instance.
     */
    private var retryCount = 0

    override fun setState(serviceState: ServiceState) {
        PreferenceKeys.privacyStore().setGoogleFitServiceState(applicationContext, serviceState.name)
    }

    /**
     * True only when the stored state is STARTED. With nothing stored, the STOPPED default makes
     * it false.
     */
    override fun shouldRestart(): Boolean =
        PreferenceKeys.privacyStore().getGoogleFitServiceState(applicationContext, ServiceState.STOPPED.name) == ServiceState.STARTED.name

    override fun createNotification(context: Context): WakeLockType = WakeLockType.IndefiniteLock

    override fun createIntent(): Intent =
        Intent(applicationContext, GoogleFitSyncService::class.java).also {
            it.`package` = packageName
            it.action = ServiceAction.START.name
        }

    override fun onStarted() {
        // Cancelling first keeps a second START from running two sync loops side by side.
        syncJob?.cancel()
        // The first pass runs right away. Each later pass builds a new syncer, so it reads the
        // latest stored start and a fresh current time in UTC milliseconds.
        syncJob = scope.launch {
            // GoogleFitImportWorker.DEFAULT_START_TIME is the fallback start time when no sync start is stored
            var result = StepsSyncer(
                applicationContext,
                PreferenceKeys.premiumStore().getGoogleFitResyncStart(this@GoogleFitSyncService, GoogleFitImportWorker.DEFAULT_START_TIME),
                Calendar.getInstance(TimeZone.getTimeZone("UTC")).apply { time = Date() }.timeInMillis
            ).syncSteps()
            while (true) {
                when (result) {
                    is Result.Error -> {
                        ++retryCount
                        // With MAX_RETRY_COUNT at 5, errors one to four each wait 60 seconds
                        // before retrying. The fifth consecutive error stops the service instead,
                        // about four minutes after the first.
                        if (MAX_RETRY_COUNT != retryCount)
                            delay(60 * 1000L)
                        else {
                            showErrorAndStop((result as Result.Error).message)
                        }

                    }

                    is Result.Idle -> {
                        retryCount = 0
                        delay(60 * 1000L)
                    }
                }
                result = StepsSyncer(
                    applicationContext,
                    PreferenceKeys.premiumStore().getGoogleFitResyncStart(this@GoogleFitSyncService, GoogleFitImportWorker.DEFAULT_START_TIME),
                    Calendar.getInstance(TimeZone.getTimeZone("UTC")).apply { time = Date() }.timeInMillis
                ).syncSteps()
            }
        }
    }


    /**
     * Turns sync off and records the failure in the stored preferences before showing the error,
     * then stops this service and starts CoreService.
     */
    private fun showErrorAndStop(error: String) {
        PreferenceKeys.premiumStore().setGoogleFitSyncEnabled(this, false)
        PreferenceKeys.premiumStore().setGoogleFitLastSyncFailed(this, true)
        PedometerNotifications.updateGoogleFitNotification(this, FitState.FitError(getString(R.string.google_fit_error_title), error))
        stop()
        CoreService.start(this)
    }

    override fun onStopped() {
        syncJob?.cancel()
        syncJob = null
    }

    companion object {

        private const val MAX_RETRY_COUNT = 5

        @JvmStatic
        private fun createActionIntent(context: Context, action: ServiceAction) =
            Intent(context, GoogleFitSyncService::class.java).also {
                it.action = action.name
            }

        @JvmStatic
        fun startService(context: Context) {
            ContextCompat.startForegroundService(context, createActionIntent(context, ServiceAction.START))
        }

        @JvmStatic
        fun start(context: Context) = startService(context)

        @JvmStatic
        fun stopService(context: Context) {
            // Sends no STOP when the stored state is STOPPED or absent, so no foreground start is
            // issued for a service already marked stopped.
            if (PreferenceKeys.privacyStore().getGoogleFitServiceState(context, ServiceState.STOPPED.name) == ServiceState.STOPPED.name)
                return
            ContextCompat.startForegroundService(context, createActionIntent(context, ServiceAction.STOP))
        }
    }
}
