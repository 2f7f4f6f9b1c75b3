/*
 * Handles battery-changed broadcasts only on devices RomDetector reports as custom ROMs, turning
 * the raw level and scale extras into a percentage for BatteryLevelMonitor.
 */
package battery

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.BatteryManager
import app.util.RomDetector
import timber.log.Timber

class BatteryReceiver : BroadcastReceiver() {
  override fun onReceive(context: Context?, intent: Intent?) {
    Timber.d("Battery level changed")
    if (context != null &&
      intent != null &&
      RomDetector.isCustomRom() &&
      intent.action == Intent.ACTION_BATTERY_CHANGED
    ) {
      val currentStatus = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
      val batteryScale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1)
      // Integer percent: level 45 with scale 50 gives 4500 / 50 = 90.
      val batteryLevel = currentStatus * 100 / batteryScale

      BatteryLevelMonitor.onBatteryLevelChanged(batteryLevel, context = context)
    }
  }
}
