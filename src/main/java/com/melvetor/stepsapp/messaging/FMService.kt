/*
 * Receives Firebase Cloud Messaging pushes and registration-token updates. A message with a
 * notification payload becomes a local notification; tapping it opens MainActivity with the
 * message's data entries as string extras. A new token is stored on the account manager and an
 * account sync starts, but only when the token differs from the stored one.
 */
package com.melvetor.stepsapp.messaging

import android.app.PendingIntent
import android.content.Intent
import android.os.Bundle
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import app.util.PendingIntentFlags
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.melvetor.stepsapp.R
import com.melvetor.stepsapp.StepsApp
import com.melvetor.stepsapp.steps.MainActivity

class FMService : FirebaseMessagingService() {
    private fun showNotification(notification: RemoteMessage.Notification, dataMap: Map<String, String>) {
        val intent = Intent(this, MainActivity::class.java)
        val bundle = Bundle()
        // Each data entry becomes a string extra under its own key, so MainActivity reads the same
        // keys the sender put in the data payload.
        for ((key, value) in dataMap) {
            bundle.putString(key, value)
        }
        intent.putExtras(bundle)
        val pendingIntent = PendingIntent.getActivity(
            this,
            0,
            intent,
            PendingIntentFlags.getImmutableFlags()
        )
        val builder: NotificationCompat.Builder = NotificationCompat.Builder(this, "news")
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setContentTitle(notification.title)
            .setContentText(notification.body)
            .setSmallIcon(R.drawable.ic_notification_main)
            .setAutoCancel(true)
            .setContentIntent(pendingIntent)
        // The notification id is fixed, so a newer message replaces one that is still shown
        // instead of adding another.
        NotificationManagerCompat.from(this).notify(69, builder.build())
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        // Data-only messages carry no notification payload to show
        val notification = remoteMessage.notification ?: return
        val dataMap: Map<String, String> = remoteMessage.data
        showNotification(notification, dataMap)
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        val accountManager = StepsApp.getInstance().accountManager
        if (accountManager.pushToken != token) {
            accountManager.pushToken = token
            accountManager.syncAccount(true)
        }
    }
}
