package analytics2

import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.prefs.PreferenceKeys
import java.util.Date

/**
 * Switches tracking and background tracking on or off.
 */
class TrackingSwitch {
    companion object {

        @JvmStatic
        fun setTrackingEnabled(context: Context, enabled: Boolean) {
            PreferenceKeys.pauseFlagSource().setPaused(context, enabled)
            if (enabled)
                // Stored in milliseconds; 0 marks tracking as not enabled.
                PreferenceKeys.pauseFlagSource().setPauseTimestamp(context, Date().time)
            else
                PreferenceKeys.pauseFlagSource().setPauseTimestamp(context, 0)
            // Same action StepCache sends, so listeners refresh after the switch.
            LocalBroadcastManager.getInstance(context)
                .sendBroadcast(Intent("step-count-update"))
        }

        @JvmStatic
        fun setBackgroundTracking(context: Context, enabled: Boolean) {
            // Enabling background tracking leaves the tracking flag as it was.
            PreferenceKeys.pauseFlagSource().setPauseButtonShown(context, enabled)
            // Turning off background tracking also turns off tracking
            if (!enabled)
                setTrackingEnabled(context, false)
        }

    }
}
