/*
 * Checks account registration against the backend the base class serves as the app starts. The
 * install and its user are created and the push token is sent or left out. A refused token is
 * replaced by logging in again, and the saved user snapshot is updated on pause. Each test starts
 * the app, opens MainActivity, then polls with waitFor until the account or server.installs shows
 * the expected state.
 */
package com.melvetor.stepsapp.account

import android.app.NotificationManager
import android.content.Context
import android.os.Bundle
import app.prefs.PreferenceKeys
import com.google.firebase.messaging.RemoteMessage
import com.melvetor.stepsapp.messaging.FMService
import com.melvetor.stepsapp.steps.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import standin.server.StandInServerTest
import java.util.concurrent.TimeUnit

/** The install and its user are registered with the backend as the app starts; pushes and their tokens. */
@RunWith(RobolectricTestRunner::class)
class AccountManagerTest : StandInServerTest() {

    @Test
    fun installAndUserAreRegisteredAndPushTokenIsSent() {
        val account = startApp().accountManager
        open(MainActivity::class.java)
        waitFor { account.currentUser != null }

        // The backend's install record must hold the access token the app keeps and name the same
        // user id.
        val install = server.installs.getValue(account.installationId!!)
        assertEquals(account.accessToken, install["token"].asString)
        assertEquals(install["user"].asString, account.currentUser!!.id)

        val service = Robolectric.setupService(FMService::class.java)
        // A new push token handed to the messaging service must reach the install record under
        // push_token.
        service.onNewToken("push-2")
        waitFor { server.installs.getValue(account.installationId!!)["push_token"]?.asString == "push-2" }

        // The message bundle carries a notification title and body; the notification it shows must
        // use a channel that exists on NotificationManager.
        service.onMessageReceived(RemoteMessage(Bundle().apply {
            putString("gcm.n.e", "1")
            putString("gcm.n.title", "Challenge")
            putString("gcm.n.body", "A new challenge starts")
        }))
        val notifications = app.getSystemService(NotificationManager::class.java)
        val shown = shadowOf(notifications).allNotifications.single { it.extras.getString("android.title") == "Challenge" }
        assertNotNull(notifications.getNotificationChannel(shown.channelId))
    }

    @Test
    fun firstStartWithoutPushTokenLogsInWithoutOne() {
        val account = startApp(pushToken = null).accountManager
        open(MainActivity::class.java)
        waitFor { account.currentUser != null }

        // Started without a push token, the install record's push_token is absent or JSON null,
        // and the account keeps none.
        assertTrue(server.installs.getValue(account.installationId!!)["push_token"].let { it == null || it.isJsonNull })
        assertNull(account.pushToken)
    }

    @Test
    fun refusedTokenIsDroppedAndTheInstallLogsInAgain() {
        // A stored token named stale plus a known install id make the first request be refused;
        // the app must log install-7 in again and keep the new token.
        useToken("stale")
        PreferenceKeys.appPrefs().setInstallId(app, "install-7")
        val account = startApp().accountManager
        open(MainActivity::class.java)
        waitFor { server.installs.containsKey("install-7") && account.currentUser != null }

        assertNotEquals("stale", account.accessToken)
        assertEquals(server.installs.getValue("install-7")["token"].asString, account.accessToken)
    }

    @Test
    fun segmentSnapshotIsKeptApartAndFollowsTheUserOnPause() {
        startApp()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        // Pausing the main screen saves the user snapshot; the looper is idled for a second before
        // waiting for it.
        main.pause()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        waitFor { LocalUserStore.getSaved(app) != null }
        val user = LocalUserStore.get(app).apply { stepsPerDay = 12000 }
        LocalUserStore.save(app, user)
        // LocalUserStore.save changes only the live user, so the saved snapshot keeps its old goal
        // until the next pause.
        assertNotEquals(12000, LocalUserStore.getSaved(app)!!.stepsPerDay)

        main.resume().pause()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        // The next resume and pause copy the 12000 goal into the snapshot.
        waitFor { LocalUserStore.getSaved(app)!!.stepsPerDay == 12000 }
        main.stop()
    }
}
