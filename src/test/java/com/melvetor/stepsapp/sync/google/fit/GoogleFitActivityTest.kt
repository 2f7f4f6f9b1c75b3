package com.melvetor.stepsapp.sync.google.fit

import android.Manifest
import android.app.Activity
import android.view.View
import android.widget.Button
import androidx.appcompat.widget.SwitchCompat
import androidx.work.WorkInfo
import androidx.work.WorkManager
import app.prefs.PreferenceKeys
import com.melvetor.stepsapp.R
import com.melvetor.stepsapp.steps.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Ignore
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import standin.server.StandInServerTest
import java.util.concurrent.TimeUnit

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
        val signIn = shadowOf(fit).nextStartedActivityForResult
        shadowOf(fit).receiveResult(signIn.intent, Activity.RESULT_CANCELED, null)

        assertEquals(GoogleFitActivity.SyncType.REPEATED_SYNC.ordinal, signIn.requestCode)
        assertFalse(switch.isChecked)
    }

    @Test
    @Ignore("under TestHost's WorkManager the worker starts but stays RUNNING (completion not traced yet)")
    fun importWithoutAccountFailsAndTheMainScreenShowsTheBanner() {
        startApp()
        GoogleFitImportWorker.enqueueImport(app)
        val work = WorkManager.getInstance(app).getWorkInfosForUniqueWork(GoogleFitImportWorker.WORK_NAME)
        waitFor({ work.get() }) {
            ShadowLooper.idleMainLooper(5, TimeUnit.MINUTES)
            work.get().single().state.isFinished
        }
        assertEquals(WorkInfo.State.FAILED, work.get().single().state)
        assertTrue(PreferenceKeys.premiumStore().isActive(app))

        shadowOf(app).grantPermissions(Manifest.permission.ACTIVITY_RECOGNITION)
        val main = open(MainActivity::class.java)
        main.findViewById<Button>(R.id.fixBtn).performClick()

        assertEquals(GoogleFitActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        assertFalse(PreferenceKeys.premiumStore().isActive(app))
        assertEquals(null, main.findViewById<View>(R.id.fixBtn))
    }
}
