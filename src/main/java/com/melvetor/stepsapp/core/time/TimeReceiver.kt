/*
 * Handles time broadcasts by forcing an immediate day-rollover check in the step cache for every
 * delivered action. After a time zone change, if Google Fit sync is on, it also queues a Fit
 * import.
 */
package com.melvetor.stepsapp.core.time

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import analytics2.StepCache
import app.prefs.PreferenceKeys
import com.melvetor.stepsapp.sync.google.fit.GoogleFitImportWorker
import java.util.Calendar
import java.util.Date
import java.util.TimeZone

class TimeReceiver: BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        if (context == null || intent == null) return

        StepCache.checkDayRollover(immediate = true)

        // After a time zone change, import again from the start of the day seven days ago.
        if (intent.action == Intent.ACTION_TIMEZONE_CHANGED && PreferenceKeys.premiumStore().isGoogleFitSyncEnabled(context)) {
            // The cutoff is midnight in UTC, not local time. For example, a broadcast at 15:40 UTC
            // on day 10 gives day 3 at 00:00:00.000 UTC, passed on as epoch milliseconds.
            val currentDate = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
            currentDate.time = Date()
            currentDate.add(Calendar.DAY_OF_YEAR, -7)
            currentDate[Calendar.HOUR_OF_DAY] = 0
            currentDate[Calendar.MINUTE] = 0
            currentDate[Calendar.SECOND] = 0
            currentDate[Calendar.MILLISECOND] = 0
            val date = currentDate.timeInMillis
            GoogleFitImportWorker.enqueueImport(context.applicationContext, date)

        }
    }

}
