/*
 * Holds one process-wide partial wake lock, created lazily from the first context passed to
 * acquire and reused afterwards. acquire and release check isHeld, so repeated calls while held or
 * released do nothing, and a second acquire does not change an existing timeout.
 */
package app.util

import android.content.Context
import android.os.PowerManager
import app.prefs.PreferenceKeys
import java.util.concurrent.TimeUnit

object WakeLockManager {
    private var wakeLock: PowerManager.WakeLock? = null

    sealed class WakeLockType {
        object IndefiniteLock : WakeLockType()
        /**
         * Defaults to 25 minutes; the system releases a timed lock itself after that.
         */
        data class TimeOutLock(val durationMillis: Long = TimeUnit.MINUTES.toMillis(25)) : WakeLockType()
    }
    @JvmStatic
    fun setEnabled(context: Context, enabled: Boolean) = PreferenceKeys.pauseFlagSource().setWakeLockEnabled(context, enabled)
    fun acquire(context: Context, type: WakeLockType) {
        if (wakeLock == null) {
            val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "SampleTracker:SensorRead")
        }
        wakeLock?.apply { if (!isHeld) {
            when (type) {
                is WakeLockType.IndefiniteLock -> acquire()
                is WakeLockType.TimeOutLock -> acquire(type.durationMillis)
            }
        }}
    }
    fun release() {
        wakeLock?.apply { if (isHeld) release() }
    }
}
