/*
 * Builds and posts a weekly motivation notification when its broadcast fires, if the retention
 * feature flag is on. It adds up the steps of recent DayInterval rows and compares that sum with
 * seven times the user's daily step goal to pick the headline and body. getPendingIntent builds
 * the broadcast PendingIntent that targets this receiver, and tapping the notification opens
 * MainActivity with a fromNotification extra.
 */
package com.melvetor.stepsapp.notifications;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.melvetor.stepsapp.R;
import com.melvetor.stepsapp.model.BaseInterval;
import com.melvetor.stepsapp.model.DayInterval;
import com.melvetor.stepsapp.steps.MainActivity;

import app.util.DateUtil;
import app.util.PendingIntentFlags;
import app.util.FeatureFlags;

import java.util.List;

import com.melvetor.stepsapp.account.LocalUserStore;

public class MotivationAlarmReceiver extends BroadcastReceiver {
    public MotivationAlarmReceiver() {
    }

    public static PendingIntent getPendingIntent(Context context) {

        Intent intent = new Intent(context, MotivationAlarmReceiver.class);
        // PendingIntents with the same request code and an equal intent are treated as the same
        // one, so repeated calls give a single broadcast entry that can also be cancelled.
        return PendingIntent.getBroadcast(context, 1255, intent, PendingIntentFlags.getImmutableFlags());
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        // When the flag is off the receiver returns before reading any data or posting anything.
        if(!FeatureFlags.isAppRetentionEnabled())
            return;


        long todayStartUtc = DateUtil.startOfTodayUtc();
        long sevenDaysAgoUtc = todayStartUtc - 604800L;
        // The query covers sevenDaysAgoUtc up to the start of today.
        List<DayInterval> dayIntervals = BaseInterval.getIntervalsForClass(DayInterval.class, 7, sevenDaysAgoUtc, todayStartUtc);
        Context appContext = context;

        // sum up the steps of the last seven days
        int stepsThisWeek = 0;
        for (DayInterval day: dayIntervals) {
            stepsThisWeek += day.steps;
        }

        int localGoal = LocalUserStore.get(context).stepsPerDay;
        int weeklyGoalSteps = localGoal * 7 ;

        String headline;
        String body;
        // With a daily goal of 10000 the weekly target is 70000: 70000 or more gets the impressive
        // text, 42000 up to 69999 gets the great text, and anything below gets the keep-it-up text
        // with the motivation body.
        if (stepsThisWeek >= weeklyGoalSteps) {
            headline = context.getString(R.string.history_motivation_impressive) + "🏆";
            body = context.getString(R.string.retention_notification_last_visit_default) + " 👈";
        } else if (stepsThisWeek >= weeklyGoalSteps * 0.6) {
            headline = context.getString(R.string.history_motivation_great) + " 🎉";
            body = context.getString(R.string.retention_notification_last_visit_default) + " 👈";
        } else {
            headline = context.getString(R.string.history_motivation_keepitup) + " 💪";
            body = context.getString(R.string.retention_notification_last_visit_motivation) + " 👈";
        }

        // Channels exist only from API 26 on, and posting to a channel needs it to exist, so the
        // channel is created each time before the notification is built.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("com.melvetor.stepsapp.alarmnotification",
                    "Reminder",
                    NotificationManager.IMPORTANCE_DEFAULT);

            NotificationManagerCompat notificationManager =
                    NotificationManagerCompat.from(context);
            notificationManager.createNotificationChannel(channel);
        }

        Intent activityIntent = new Intent(appContext, MainActivity.class);
        activityIntent.putExtra("fromNotification", true);
        // These flags reuse an existing MainActivity at the top of the task and clear any
        // activities above it.
        activityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingappIntent = PendingIntent.getActivity(appContext, 0, activityIntent, PendingIntentFlags.getImmutableFlags());

        // The later setDefaults call replaces the earlier one, so the posted notification uses
        // only the default sound and lights.
        @SuppressLint("WrongConstant")
        NotificationCompat.Builder noticeBuilder = new NotificationCompat.Builder(context, "com.melvetor.stepsapp.alarmnotification")
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.ic_notification_main)
                .setContentTitle(headline)
                .setContentText(body)
                .setStyle(new NotificationCompat.BigTextStyle())
                .setDefaults(Notification.DEFAULT_SOUND|Notification.DEFAULT_LIGHTS)
                .setContentIntent(pendingappIntent);

        Notification notice = noticeBuilder.build();

        // Posting always uses id 11, so a new notification replaces the previous one rather than
        // stacking.
        NotificationManagerCompat.from(context).notify(11, notice);
    }
}
