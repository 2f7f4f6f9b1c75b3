/*
 * Checks two paths of the fit screen when no account is signed in. Turning the sync switch on
 * starts a sign-in request, and cancelling that request turns the switch back off. An import with
 * no account is retried until WorkManager marks it failed, which sets the premium store's
 * failed-sync flag; the main screen's fix button then opens GoogleFitActivity, clears the flag and
 * removes itself. Both tests start the app through startApp, and open registers each screen so the
 * base class's teardown stops it.
 */
package com.melvetor.stepsapp.sync.google.fit

import android.Manifest
import android.app.Activity
import android.view.View
import android.widget.Button
import androidx.appcompat.widget.SwitchCompat
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.impl.Schedulers
import androidx.work.impl.WorkManagerImpl
import app.prefs.PreferenceKeys
import com.melvetor.stepsapp.R
import com.melvetor.stepsapp.steps.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.server.StandInServerTest

/** Google Fit with no Google account signed in (the Play services fitness stand-in). */
@RunWith(RobolectricTestRunner::class)
class GoogleFitActivityTest : StandInServerTest() {

    @Test
    fun syncSwitchAsksForSignInAndTurnsBackOffWhenItIsCancelled() {
        startApp()
        shadowOf(app).grantPermissions(Manifest.permission.ACTIVITY_RECOGNITION)
        val fit = open(GoogleFitActivity::class.java)
        val switch = fit.findViewById<SwitchCompat>(R.id.syncSwitch)

        switch.performClick()
        // The switch click must start an activity for result. Answering it with RESULT_CANCELED
        // and no data acts as a user backing out of sign-in.
        val signIn = shadowOf(fit).nextStartedActivityForResult
        shadowOf(fit).receiveResult(signIn.intent, Activity.RESULT_CANCELED, null)

        // The request code is the ordinal of the sync type that asked, so the result is handled as
        // a repeated sync.
        assertEquals(GoogleFitActivity.SyncType.REPEATED_SYNC.ordinal, signIn.requestCode)
        assertFalse(switch.isChecked)
    }

    @Test
    fun importWithoutAccountIsRetriedAndTheFailedImportShowsTheBanner() {
        startApp()
        GoogleFitImportWorker.enqueueImport(app)
        val work = { WorkManager.getInstance(app).getWorkInfosForUniqueWork(GoogleFitImportWorker.WORK_NAME).get().single() }
        // The first run ended in a retry: the work is back to ENQUEUED with one attempt counted.
        // The flag is still false because only the final failure sets it.
        waitFor(work) { work().state == WorkInfo.State.ENQUEUED && work().runAttemptCount == 1 }
        assertFalse(PreferenceKeys.premiumStore().isGoogleFitLastSyncFailed(app))
        // WorkManager 2.8 waits out the backoff on the wall clock: each retry's wait is rewound in its database,
        // as work-testing's TestDriver does (no 2.8 build of it is served), until the sixth attempt gives up.
        val wm = WorkManagerImpl.getInstance(app)
        // Each pass rewinds the wait and reschedules, then waits for FAILED or a higher attempt
        // count, so the loop ends once the work leaves ENQUEUED.
        while (work().state == WorkInfo.State.ENQUEUED) {
            val attempts = work().runAttemptCount
            // A last-enqueued time of 0 makes the backoff look elapsed, and -1 marks the spec as
            // not yet scheduled, so Schedulers.schedule hands it to the schedulers again.
            wm.workDatabase.workSpecDao().run { setLastEnqueuedTime(work().id.toString(), 0); markWorkSpecScheduled(work().id.toString(), -1) }
            Schedulers.schedule(wm.configuration, wm.workDatabase, wm.schedulers)
            waitFor(work) { work().state == WorkInfo.State.FAILED || work().state == WorkInfo.State.ENQUEUED && work().runAttemptCount > attempts }
        }
        assertEquals(WorkInfo.State.FAILED, work().state)
        assertTrue(PreferenceKeys.premiumStore().isGoogleFitLastSyncFailed(app))

        shadowOf(app).grantPermissions(Manifest.permission.ACTIVITY_RECOGNITION)
        val main = open(MainActivity::class.java)
        main.findViewById<Button>(R.id.fixBtn).performClick()

        assertEquals(GoogleFitActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        assertFalse(PreferenceKeys.premiumStore().isGoogleFitLastSyncFailed(app))
        // After the click the fix button is gone from the main layout, so the lookup finds no
        // view.
        assertEquals(null, main.findViewById<View>(R.id.fixBtn))
    }
}
