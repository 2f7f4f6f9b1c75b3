/*
 * Handles a setup reminder broadcast. If the app is in the foreground, it opens SetupActivity
 * right away; otherwise it posts a notification and schedules the next reminder.
 */
package com.melvetor.stepsapp.setup

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.melvetor.stepsapp.StepsApp
import com.melvetor.stepsapp.notifications.NotificationManager
import onboarding.AppSessionTracker

class SetupReminderReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        // A null context or intent ends handling without any action.
        if (context == null || intent == null) {
            return
        }
        if (StepsApp.getInstance().isInForeground) {
            // FLAG_ACTIVITY_NEW_TASK is needed because a receiver's context is not an activity.
            val launchIntent = SetupActivity.Launcher
                .createIntent(context)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(launchIntent)
        } else {
            NotificationManager.showSetupReminder(context)
            // Each background delivery schedules another reminder.
            AppSessionTracker.scheduleReminder(context)
        }
    }
}
