/*
 * Checks that CoreService's battery watch posts the battery notification when the level falls, and
 * does not post it again while the level stays low. The test starts the app with consent, sets a
 * manufacturer and starts the service. It then sends ACTION_BATTERY_CHANGED broadcasts with a
 * scale of 100, idling the main looper after each so the receiver has run before the notification
 * is read under id 777.
 */
package battery

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.BatteryManager
import com.melvetor.stepsapp.R
import com.melvetor.stepsapp.StepsApp
import com.melvetor.stepsapp.core.CoreService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowLooper
import testing.TestHost

@RunWith(RobolectricTestRunner::class)
class BatteryReceiverTest {

    @Test
    fun lowBatteryOnAVendorRomPostsTheBatteryNotificationOnce() {
        val app = TestHost.startWithConsent()
        // The battery watch runs on vendor ROMs only.
        ShadowBuild.setManufacturer("OnePlus")
        // Creating and starting the service registers the watch that reacts to the broadcasts
        // below.
        Robolectric.buildService(CoreService::class.java).create().startCommand(0, 1)
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        fun battery(level: Int) {
            app.sendBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100))
            ShadowLooper.idleMainLooper()
        }

        // Level 50 out of 100 is above the threshold, so nothing is posted yet.
        battery(50)
        assertNull(notifications.getNotification(777))
        // At level 10 out of 100 the warning is posted with the battery_notification text.
        battery(10)
        val low = notifications.getNotification(777)
        assertEquals(app.getString(R.string.battery_notification), shadowOf(low).contentText.toString())
        // Still low: the warning is not posted again until the level rose above the threshold.
        app.getSystemService(NotificationManager::class.java).cancelAll()
        // cancelAll removed the earlier notification, so a null here shows that level 9 did not
        // post it again.
        battery(9)
        assertNull(notifications.getNotification(777))
    }
}
