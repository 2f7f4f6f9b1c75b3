package com.melvetor.stepsapp.sync

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import com.melvetor.stepsapp.StepsApp
import timber.log.Timber
import java.util.concurrent.TimeUnit

/**
 * Observes a lifecycle and schedules SyncStepsWorker through WorkManager under two unique names.
 * It queues an hourly periodic job on create and a one-time job on every start and stop. Both jobs
 * need storage and battery not low and a connected network. Before scheduling, each path calls
 * canSync and cancels its named work if the check fails, so pending uploads stop once any
 * condition lapses. Both use REPLACE, so a new request supersedes queued or running work of the
 * same name. reset runs both paths again.
 */
class SyncManager(private val workManager: WorkManager) : DefaultLifecycleObserver {
    private fun schedulePeriodicSync() {
        if (!canSync()) {
            workManager.cancelUniqueWork(PERIODIC_SYNC_NAME)
            return
        }
        Timber.d("Enqueuing periodic sync")
        val constraints = Constraints.Builder()
            .setRequiresStorageNotLow(true)
            .setRequiresBatteryNotLow(true)
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()
        // Period 1 hour and initial delay 1 hour: the first periodic run comes no sooner than an
        // hour after enqueueing.
        val request = PeriodicWorkRequest.Builder(SyncStepsWorker::class.java, 1L, syncInterval)
            .setInitialDelay(1L, syncInterval)
            .setConstraints(constraints)
            .build()
        workManager.enqueueUniquePeriodicWork(
            PERIODIC_SYNC_NAME,
            ExistingPeriodicWorkPolicy.REPLACE,
            request
        )
    }

    /**
     * Every check must pass: region supported and opt-in on, a non-empty access token, push
     * explicitly true (null counts as off), and the region in a non-null supported list.
     */
    private fun canSync(): Boolean {
        val app = StepsApp.getInstance()
        val challengeManager = app.challengesManager
        val accountManager = app.accountManager
        if (!challengeManager.isRegionSupported) return false
        if (!challengeManager.isOptedIn) return false
        if (accountManager.accessToken.isNullOrEmpty()) return false
        if (accountManager.pushEnabled != true) return false
        // A null supported-region list fails the check even if every earlier condition passed.
        val supportedRegions = challengeManager.supportedRegions ?: return false
        val region = challengeManager.region
        return supportedRegions.contains(region)
    }

    fun scheduleImmediateSync() {
        if (!canSync()) {
            workManager.cancelUniqueWork(IMMEDIATE_SYNC_NAME)
            return
        }
        Timber.d("Enqueuing immediate sync")
        val constraints = Constraints.Builder()
            .setRequiresStorageNotLow(true)
            .setRequiresBatteryNotLow(true)
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()
        val request = OneTimeWorkRequest.Builder(SyncStepsWorker::class.java)
            .setConstraints(constraints)
            .build()
        // Because start and stop both land here, a quick background-foreground cycle leaves only
        // the latest one-time request queued.
        workManager.enqueueUniqueWork(
            IMMEDIATE_SYNC_NAME,
            ExistingWorkPolicy.REPLACE,
            request
        )
    }

    /** Starts the uploads over after the stored steps were rewritten (a Google Fit import). */
    fun reset() {
        schedulePeriodicSync()
        scheduleImmediateSync()
    }

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        schedulePeriodicSync()
    }

    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
        scheduleImmediateSync()
    }

    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
        scheduleImmediateSync()
    }

    companion object {
        private const val PERIODIC_SYNC_NAME = "periodic-sync"
        private const val IMMEDIATE_SYNC_NAME = "immediate-sync"
        /**
         * One unit serves as both period and delay unit, so changing it changes both.
         */
        private val syncInterval = TimeUnit.HOURS
    }
}
