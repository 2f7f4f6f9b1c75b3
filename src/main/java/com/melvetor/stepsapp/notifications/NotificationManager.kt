/*
 * Decides and posts the app's local notifications, and keeps each kind's on/off flag in FlagPrefs.
 * notifyDayProgress compares a day's values with the LocalUser goals and sends every goal
 * notification through notifyGoal and showGoal into post. post makes sure the general channel
 * exists before notifying, and the activity and setup reminders go through it as well. Goal flags
 * are keyed by the day's timestamp and the last activity reminder time is kept in the week stats
 * store, so repeated calls within a day or an hour post nothing new. setEnabled and createChannels
 * keep the news channel in step with the news updates flag.
 */
package com.melvetor.stepsapp.notifications

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import app.prefs.FlagPrefs
import app.prefs.PreferenceKeys
import app.util.PendingIntentFlags
import com.melvetor.stepsapp.R
import com.melvetor.stepsapp.account.LocalUserStore
import com.melvetor.stepsapp.model.DayInterval
import com.melvetor.stepsapp.setup.SetupActivity
import com.melvetor.stepsapp.steps.MainActivity
import notification.PedometerNotifications

/**
 * The app's own notifications: the on/off setting of each kind, the daily goal notifications, the
 * activity reminder, the setup reminder and the channel that pushes are posted to.
 */
object NotificationManager {

    /**
     * Nine kinds, each backed by its own FlagPrefs flag through isEnabled and setEnabled.
     */
    enum class NotificationType {
        steps, calories, distance, duration, weeklyReport, weeklyProgress, activityReminder, goalProgress, newsUpdates
    }

    /** A goal counts as almost reached from this share on; the steps also at [HALF] of theirs. */
    private const val ALMOST = 0.9
    private const val HALF = 0.5
    /**
     * One hour, 3,600,000 ms: the shortest gap allowed since the last step and since the last
     * activity reminder.
     */
    private const val HOUR_MILLIS = 3600 * 1000L
    /**
     * Goal notifications use ids 100 to 103 (steps, calories, distance, duration), so each kind
     * replaces only its own earlier notification; the three steps levels all share 100.
     */
    private const val GOAL_ID = 100
    /**
     * Fixed ids let updateReminders cancel the shown reminder, and let a repeated setup reminder
     * replace the one already shown.
     */
    private const val REMINDER_ID = 200
    private const val SETUP_ID = 300
    /**
     * Id of the channel that createChannels creates or deletes.
     */
    const val NEWS_CHANNEL = "news"

    /**
     * Every kind counts as enabled until its flag has been set, because each read defaults to
     * true.
     */
    @JvmStatic
    fun isEnabled(c: Context, type: NotificationType): Boolean = when (type) {
        NotificationType.steps -> FlagPrefs.isStepsNotificationEnabled(c, true)
        NotificationType.calories -> FlagPrefs.isCaloriesNotificationEnabled(c, true)
        NotificationType.distance -> FlagPrefs.isDistanceNotificationEnabled(c, true)
        NotificationType.duration -> FlagPrefs.isDurationNotificationEnabled(c, true)
        NotificationType.weeklyReport -> FlagPrefs.isWeeklyReportNotificationEnabled(c, true)
        NotificationType.weeklyProgress -> FlagPrefs.isWeeklyProgressNotificationEnabled(c, true)
        NotificationType.activityReminder -> FlagPrefs.isActivityReminderNotificationEnabled(c, true)
        NotificationType.goalProgress -> FlagPrefs.isGoalProgressNotificationEnabled(c, true)
        NotificationType.newsUpdates -> FlagPrefs.isNewsUpdatesNotificationEnabled(c, true)
    }

    /**
     * Stores the flag; for news updates it also recreates or deletes the news channel at once, so
     * the channel matches the new setting.
     */
    @JvmStatic
    fun setEnabled(c: Context, type: NotificationType, v: Boolean) {
        when (type) {
            NotificationType.steps -> FlagPrefs.setStepsNotificationEnabled(c, v)
            NotificationType.calories -> FlagPrefs.setCaloriesNotificationEnabled(c, v)
            NotificationType.distance -> FlagPrefs.setDistanceNotificationEnabled(c, v)
            NotificationType.duration -> FlagPrefs.setDurationNotificationEnabled(c, v)
            NotificationType.weeklyReport -> FlagPrefs.setWeeklyReportNotificationEnabled(c, v)
            NotificationType.weeklyProgress -> FlagPrefs.setWeeklyProgressNotificationEnabled(c, v)
            NotificationType.activityReminder -> FlagPrefs.setActivityReminderNotificationEnabled(c, v)
            NotificationType.goalProgress -> FlagPrefs.setGoalProgressNotificationEnabled(c, v)
            NotificationType.newsUpdates -> FlagPrefs.setNewsUpdatesNotificationEnabled(c, v)
        }
        if (type == NotificationType.newsUpdates) createChannels(c)
    }

    /**
     * The news channel exists while news updates are enabled; without it pushes are not shown.
     */
    @JvmStatic
    fun createChannels(c: Context) {
        // The general channel is set up whatever the news setting is, because post uses it for
        // every local notification.
        PedometerNotifications.createChannel(c, PedometerNotifications.ChannelType.GeneralChannel)
        val manager = NotificationManagerCompat.from(c)
        if (isEnabled(c, NotificationType.newsUpdates)) {
            manager.createNotificationChannel(NotificationChannelCompat.Builder(NEWS_CHANNEL,
                NotificationManagerCompat.IMPORTANCE_DEFAULT).setName(c.getString(R.string.news)).build())
        } else {
            manager.deleteNotificationChannel(NEWS_CHANNEL)
        }
    }

    /**
     * Per goal kind that is enabled: "reached" once the day's value meets the user's goal, else
     * "almost reached" from [ALMOST] of it (and for steps "half way" from [HALF]), these two only
     * with goal progress enabled. Each is shown once per day, flagged under the day's timestamp.
     */
    @JvmStatic
    fun notifyDayProgress(c: Context, day: DayInterval) {
        // The goals come from the stored user, or from the default user while none is stored.
        val user = LocalUserStore.get(c)
        // The day's timestamp as text keys the shown flags, so each new day starts with none of
        // them set.
        val prefix = day.timestamp.toString()
        val progress = isEnabled(c, NotificationType.goalProgress)
        if (isEnabled(c, NotificationType.steps)) {
            // Example with a 10,000 steps goal: 9,200 steps gives 0.92, almost reached; 5,000
            // gives 0.5, half way; 10,000 or more gives reached.
            val share = day.steps.toDouble() / user.stepsPerDay
            if (share >= 1.0) {
                if (!FlagPrefs.isStepsGoalNotificationShown(c, prefix, false)) {
                    // The flag is set before posting, so each level posts at most once for this
                    // day.
                    FlagPrefs.setStepsGoalNotificationShown(c, prefix, true)
                    showGoal(c, GOAL_ID, R.string.Steps, R.string.notification_goal_reached)
                }
            } else if (progress && share >= ALMOST) {
                if (!FlagPrefs.isStepsAlmostGoalNotificationShown(c, prefix, false)) {
                    FlagPrefs.setStepsAlmostGoalNotificationShown(c, prefix, true)
                    showGoal(c, GOAL_ID, R.string.Steps, R.string.notification_goal_almost)
                }
            } else if (progress && share >= HALF) {
                if (!FlagPrefs.isStepsAlmostHalfGoalNotificationShown(c, prefix, false)) {
                    FlagPrefs.setStepsAlmostHalfGoalNotificationShown(c, prefix, true)
                    showGoal(c, GOAL_ID, R.string.Steps, R.string.notification_goal_half)
                }
            }
        }
        if (isEnabled(c, NotificationType.calories)) {
            // The shown flags are read here, before notifyGoal runs, and the setters are passed as
            // lambdas so notifyGoal marks only the level it posts.
            notifyGoal(c, GOAL_ID + 1, R.string.calories, day.calories / user.dailyCaloriesGoal.toDouble(), progress,
                FlagPrefs.isCaloriesGoalNotificationShown(c, prefix, false),
                FlagPrefs.isCaloriesAlmostGoalNotificationShown(c, prefix, false),
                { FlagPrefs.setCaloriesGoalNotificationShown(c, prefix, true) },
                { FlagPrefs.setCaloriesAlmostGoalNotificationShown(c, prefix, true) })
        }
        if (isEnabled(c, NotificationType.distance)) {
            notifyGoal(c, GOAL_ID + 2, R.string.distance, day.distance / user.dailyDistanceGoal, progress,
                FlagPrefs.isDistanceGoalNotificationShown(c, prefix, false),
                FlagPrefs.isDistanceAlmostGoalNotificationShown(c, prefix, false),
                { FlagPrefs.setDistanceGoalNotificationShown(c, prefix, true) },
                { FlagPrefs.setDistanceAlmostGoalNotificationShown(c, prefix, true) })
        }
        // Example: 30 active minutes give 1,800 seconds; against a 3,600-second goal that is 0.5,
        // under ALMOST, so nothing is posted.
        if (isEnabled(c, NotificationType.duration)) {
            // Active minutes against the duration goal, which is in seconds.
            notifyGoal(c, GOAL_ID + 3, R.string.Duration, day.activeMinutes * 60.0 / user.dailyDurationGoal, progress,
                FlagPrefs.isDurationGoalNotificationShown(c, prefix, false),
                FlagPrefs.isDurationAlmostGoalNotificationShown(c, prefix, false),
                { FlagPrefs.setDurationGoalNotificationShown(c, prefix, true) },
                { FlagPrefs.setDurationAlmostGoalNotificationShown(c, prefix, true) })
        }
    }

    /**
     * Posts reached once the share hits 1.0, and otherwise almost reached from ALMOST while
     * progress is on; there is no half way level here. The flags passed in tell whether each level
     * was already shown today.
     */
    private fun notifyGoal(c: Context, id: Int, name: Int, share: Double, progress: Boolean, goalShown: Boolean,
                           almostShown: Boolean, markGoal: () -> Unit, markAlmost: () -> Unit) {
        if (share >= 1.0) {
            if (!goalShown) {
                markGoal()
                showGoal(c, id, name, R.string.notification_goal_reached)
            }
        } else if (progress && share >= ALMOST && !almostShown) {
            markAlmost()
            showGoal(c, id, name, R.string.notification_goal_almost)
        }
    }

    /**
     * The title is the goal's name, and the text is the message string formatted with that same
     * name.
     */
    private fun showGoal(c: Context, id: Int, name: Int, text: Int) {
        post(c, id, c.getString(name), c.getString(text, c.getString(name)), mainIntent(c))
    }

    @JvmStatic
    fun updateOngoingNotification(c: Context) {
        // Hands the refresh of the ongoing notification to PedometerNotifications.requestUpdate.
        PedometerNotifications.requestUpdate(false)
    }

    /** New steps: the user moves again, so a shown activity reminder goes. */
    @JvmStatic
    fun updateReminders(c: Context) {
        NotificationManagerCompat.from(c).cancel(REMINDER_ID)
    }

    /**
     * The activity reminder: shown when enabled and no step was counted for an hour, at most once
     * an hour.
     */
    @JvmStatic
    fun showHourlyNotification(c: Context) {
        val store = PreferenceKeys.weekStatsStore()
        val now = System.currentTimeMillis()
        if (!isEnabled(c, NotificationType.activityReminder)) return
        // A missing time reads as 0, so a step or reminder that was never recorded never holds the
        // reminder back. Example: last step at 10:00 and now 10:45 gives 45 minutes, under an
        // hour, so nothing is posted.
        if (now - store.getLastStepTime(c, 0L) < HOUR_MILLIS || now - store.getLastActivityReminderTime(c, 0L) < HOUR_MILLIS) return
        // The time is stored before posting, and this starts the next hour's wait.
        store.setLastActivityReminderTime(c, now)
        post(c, REMINDER_ID, c.getString(R.string.activity_reminder), c.getString(R.string.activity_reminder_info), mainIntent(c))
    }

    @JvmStatic
    fun showSetupReminder(c: Context) {
        // Opens SetupActivity, with its own request code, SETUP_ID, where mainIntent uses 0.
        val intent = PendingIntent.getActivity(c, SETUP_ID, SetupActivity.Launcher.createIntent(c),
            PendingIntentFlags.getImmutableFlags())
        post(c, SETUP_ID, c.getString(R.string.app_name), c.getString(R.string.notification_setup_reminder), intent)
    }

    /**
     * Tapping a goal or reminder notification opens MainActivity.
     */
    private fun mainIntent(c: Context): PendingIntent =
        PendingIntent.getActivity(c, 0, Intent(c, MainActivity::class.java), PendingIntentFlags.getImmutableFlags())

    /**
     * Creates the general channel before each post so the notification has a channel to go to.
     * Auto-cancel removes the notification once tapped, and notify with an id already shown
     * replaces that notification.
     */
    private fun post(c: Context, id: Int, title: String, text: String, intent: PendingIntent) {
        val channel = PedometerNotifications.ChannelType.GeneralChannel
        PedometerNotifications.createChannel(c, channel)
        val notification = NotificationCompat.Builder(c, channel.channelId)
            .setSmallIcon(R.drawable.ic_notification_main)
            .setContentTitle(title)
            .setContentText(text)
            .setAutoCancel(true)
            .setContentIntent(intent)
            .build()
        NotificationManagerCompat.from(c).notify(id, notification)
    }
}
