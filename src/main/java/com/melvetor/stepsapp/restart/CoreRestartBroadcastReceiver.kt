/*
 * Restarts the step-counting service after boot, app update, a daily alarm, a crash broadcast or
 * an activity-recognition event, and builds the broadcasts that lead back here. The companion's
 * intent builders all target this receiver with a distinct request code and action, so each kind
 * of broadcast maps to its own PendingIntent. scheduleRestartAlarm and requestActivityTransitions
 * register those intents with AlarmManager and the activity-recognition client, and onReceive
 * later routes the delivered actions to restartService. A package update also records install and
 * update times in preferences.
 */
package com.melvetor.stepsapp.restart

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import battery.AutoStartPolicy
import com.google.android.gms.location.ActivityRecognition
import com.google.android.gms.location.ActivityTransition
import com.google.android.gms.location.ActivityTransitionRequest
import com.google.android.gms.location.DetectedActivity
import com.melvetor.stepsapp.core.CoreService
import com.melvetor.stepsapp.sync.google.fit.GoogleFitSyncService
import app.prefs.PreferenceKeys
import timber.log.Timber
import app.util.isActivityRecognitionGranted
import app.util.PendingIntentFlags
import java.util.Calendar

class CoreRestartBroadcastReceiver : BroadcastReceiver() {

    companion object {
        private const val dailyRestartBroadcastId = 1332
        private const val crashBroadcastId = 1231
        private const val activityRecognitionBroadcastId = 1434

        private const val ACTION_STEPSAPP_CRASH = "com.melvetor.stepsapp.STEPSAPP_CRASH"
        private const val ACTION_STEPSAPP_REPEATING_RESTART =
            "com.melvetor.stepsapp.STEPSAPP_REPEATING_RESTART"
        private const val ACTION_STEPSAPP_ACTIVITY_RECOGNITION =
            "com.melvetor.stepsapp.STEPSAPP_ACTIVITY_RECOGNITION"

        /**
         * Each caller passes its own request code and action, so the three PendingIntents never
         * match one another. Asking again with the same pair returns a PendingIntent that matches
         * the one already registered.
         */
        private fun createPendingIntent(context: Context, requestCode: Int, action: String, pendingIntentFlags: Int): PendingIntent {
            val intent = Intent(context, CoreRestartBroadcastReceiver::class.java).apply {
                this.action = action
            }
            return PendingIntent.getBroadcast(context, requestCode, intent, pendingIntentFlags)
        }

        @JvmStatic
        fun getActivityRecognitionIntent(context: Context): PendingIntent {
            return createPendingIntent(
                context,
                activityRecognitionBroadcastId,
                ACTION_STEPSAPP_ACTIVITY_RECOGNITION,
                PendingIntentFlags.getImmutableFlags(),
            )
        }

        @JvmStatic
        fun getCrashIntent(context: Context): PendingIntent {
            return createPendingIntent(
                context,
                crashBroadcastId,
                ACTION_STEPSAPP_CRASH,
                PendingIntentFlags.getMutableFlags(),
            )
        }

        @JvmStatic
        fun getRepeatingRestartIntent(context: Context): PendingIntent {
            return createPendingIntent(
                context,
                dailyRestartBroadcastId,
                ACTION_STEPSAPP_REPEATING_RESTART,
                PendingIntentFlags.getImmutableFlags(),
            )
        }

        /**
         * Asks only for entering the ON_FOOT activity, so the broadcast comes when the user starts
         * moving on foot. Success and failure are only logged; a failed request is not retried
         * here.
         */
        @JvmStatic
        fun requestActivityTransitions(context: Context) {

            val activityTransitions = listOf(
                ActivityTransition.Builder()
                    .setActivityType(DetectedActivity.ON_FOOT)
                    .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_ENTER)
                    .build(),
            )

            val request = ActivityTransitionRequest(activityTransitions)

            // Register for transition updates
            ActivityRecognition.getClient(context)
                .requestActivityTransitionUpdates(request, getActivityRecognitionIntent(context))
                .addOnSuccessListener { Timber.d("Success") }
                .addOnFailureListener { exception ->
                    Timber.e(exception)
                }
        }

        @JvmStatic
        fun scheduleRestartAlarm(context: Context) {
            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as? AlarmManager

            // Targets 06:00 tomorrow in local time. Calendar is lenient by default, so the day
            // overflow rolls over: called on 31 March at 14:20, day 32 becomes 1 April 06:00.
            val restartCalendar = Calendar.getInstance().apply {
                set(Calendar.HOUR_OF_DAY, 6)
                set(Calendar.MINUTE, 0)
                set(Calendar.DAY_OF_MONTH, this[Calendar.DAY_OF_MONTH] + 1)
            }

            // RTC_WAKEUP wakes the device, and INTERVAL_DAY repeats the alarm daily. The same
            // PendingIntent is used each time, so calling this again replaces the earlier alarm
            // instead of adding a second one.
            alarmManager?.setRepeating(
                AlarmManager.RTC_WAKEUP,
                restartCalendar.timeInMillis,
                AlarmManager.INTERVAL_DAY,
                getRepeatingRestartIntent(context),
            )
        }
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        // The platform passes non-null values, but the nullable signature requires the guard.
        if (context == null || intent == null) return
        // Every listed action, the three app actions included, leads to the same restart. Any
        // other action falls through and does nothing.
        when (intent.action) {
            Intent.ACTION_BOOT_COMPLETED,
            Intent.ACTION_MY_PACKAGE_REPLACED,
            Intent.ACTION_REBOOT,
            "android.intent.action.QUICKBOOT_POWERON",
            "com.htc.intent.action.QUICKBOOT_POWERON",
            "com.melvetor.stepsapp.STEPSAPP_REPEATING_RESTART",
            "com.melvetor.stepsapp.STEPSAPP_CRASH",
            "com.melvetor.stepsapp.STEPSAPP_ACTIVITY_RECOGNITION",
            -> restartService(context)
        }
        // An update runs after the restart above, so the new install gets its service back first
        // and then its preference bookkeeping.
        if (intent.action == Intent.ACTION_MY_PACKAGE_REPLACED) {
            handlePackageReplaced(context)
        }
    }

    private fun handlePackageReplaced(context: Context) {
        val now = System.currentTimeMillis()
        PreferenceKeys.premiumStore().setLastUpdateTime(context, now)
        // A stored zero means no first install date is known, so the first update seen sets it. A
        // date that is already stored is never overwritten.
        if (PreferenceKeys.premiumStore().getFirstInstallDate(context) == 0L) {
            PreferenceKeys.premiumStore().setFirstInstallDate(context, now)
        }
        // The battery-optimisation flag is only ever set to true here, never cleared.
        if (AutoStartPolicy.isAutoStartAvailable(context)) {
            PreferenceKeys.boolPrefs().setIgnoreBatteryOptimisation(context, true)
        }
    }

    private fun restartService(context: Context) {
        Timber.e("Restarting service")
        // Without the permission, no service is started and the broadcast is dropped silently.
        if (!isActivityRecognitionGranted(context)) {
            Timber.d("User does not have or lost activity recognition permissions")
            return
        }
        // Exactly one service starts: the Google Fit sync service when Fit sync is enabled,
        // otherwise the core service.
        if (PreferenceKeys.premiumStore().isGoogleFitSyncEnabled(context)) {
            GoogleFitSyncService.start(context)
        } else {
            CoreService.start(context)
        }
        Timber.e("Restarting service: done")
    }
}
