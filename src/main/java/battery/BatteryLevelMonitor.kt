/*
 * Shows the low-battery notification once per drop to or below a threshold, keeping a stored
 * preference flag so repeated level events stay quiet until the level rises above the threshold
 * again.
 */
package battery

import android.content.Context
import app.prefs.PreferenceKeys
import app.util.FeatureFlags
import notification.PedometerNotifications

object BatteryLevelMonitor {
  /**
   * Read once, when the object is first used.
   */
  private val lowBatteryThreshold = FeatureFlags.getLowBatteryLevel()

  private fun isLowBatteryNotificationShown(context: Context): Boolean =
    PreferenceKeys.boolPrefs().getBatteryNotificationShown(context, false)

  private fun setLowBatteryNotificationShown(context: Context, value: Boolean) =
    PreferenceKeys.boolPrefs().setBatteryNotificationShown(context, value)

  fun onBatteryLevelChanged(batteryLevel: Int, context: Context) {
    // A level equal to the threshold counts as low.
    if (lowBatteryThreshold >= batteryLevel && !isLowBatteryNotificationShown(context)) {
      PedometerNotifications.showBatteryNotification(context = context)
      setLowBatteryNotificationShown(context, true)
    } else if (lowBatteryThreshold < batteryLevel && isLowBatteryNotificationShown(context)) {
      setLowBatteryNotificationShown(context, false)
    }
  }
}
