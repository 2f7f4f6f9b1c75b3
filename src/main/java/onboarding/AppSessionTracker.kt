package onboarding

import android.app.Activity
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import app.prefs.PreferenceKeys
import app.util.PendingIntentFlags
import com.melvetor.stepsapp.setup.SetupReminderReceiver

/**
 * Reminds a user whose phone needs the battery whitelist to open the setup screen: the prompt
 * sets a reminder alarm to SetupReminderReceiver, which opens setup (app in front) or notifies and
 * sets the next one. Reaching the setup screen cancels the reminder.
 */
object AppSessionTracker {

    private const val REMINDER_REQUEST_CODE = 1256

    private fun reminderIntent(context: Context): PendingIntent =
        PendingIntent.getBroadcast(
            context,
            REMINDER_REQUEST_CODE,
            Intent(context, SetupReminderReceiver::class.java),
            PendingIntentFlags.getImmutableFlags(),
        )

    fun onActivityStarted(activity: Activity) {
        val alarmManager = activity.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        alarmManager.cancel(reminderIntent(activity))
    }

    fun scheduleReminder(context: Context) {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        alarmManager.set(
            AlarmManager.RTC_WAKEUP,
            System.currentTimeMillis() + AlarmManager.INTERVAL_HOUR,
            reminderIntent(context),
        )
    }

    /**
     * Prompts once: later starts see the prompt as shown.
     */
    fun promptBatteryOptimisation(activity: Activity) {
        PreferenceKeys.premiumStore().setBatteryPromptShown(activity, true)
        scheduleReminder(activity)
    }
}
