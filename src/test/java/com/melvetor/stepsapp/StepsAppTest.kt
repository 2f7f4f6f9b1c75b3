/*
 * Checks that StepsApp sets up its managers and the step database only once consent is stored.
 * accountManager is null at first. After the agreed flag is written and onCreate runs again, every
 * manager and the database must exist, and a day row can be saved and read back.
 */
package com.melvetor.stepsapp

import android.content.Context
import app.util.DateUtil
import com.melvetor.stepsapp.model.DayInterval
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import testing.TestHost

@RunWith(RobolectricTestRunner::class)
class StepsAppTest {

    @Test
    fun initRunsOnceConsentIsStoredAndOpensTheStepDatabase() {
        val app = RuntimeEnvironment.getApplication() as StepsApp
        assertNull(app.accountManager)

        // The answer the privacy client stores when the user agrees.
        app.getSharedPreferences("saturn_privacy", Context.MODE_PRIVATE).edit().putBoolean("agreed", true).commit()
        TestHost.init(app)
        // onCreate is called by hand because the runner created the app before the consent flag
        // existed.
        app.onCreate()

        assertNotNull(app.accountManager)
        assertNotNull(app.syncManager)
        assertNotNull(app.challengesManager)
        assertNotNull(app.database)
        DayInterval(DateUtil.startOfTodayUtc(), 1234).save()
        // getToday must find the row just saved at today's UTC start.
        assertEquals(1234, DayInterval.getToday().steps)
    }
}
