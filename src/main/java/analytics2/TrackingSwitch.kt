package analytics2

import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.prefs.PreferenceKeys
import java.util.Date

/**
 * Sets the pause flag and whether the pause button is shown.
 */
class TrackingSwitch {
    companion object {

        @JvmStatic
        fun setPaused(context: Context, paused: Boolean) {
            PreferenceKeys.pauseFlagSource().setPaused(context, paused)
            if (paused)
                // Stored in milliseconds; 0 marks not paused.
                PreferenceKeys.pauseFlagSource().setPauseTimestamp(context, Date().time)
            else
                PreferenceKeys.pauseFlagSource().setPauseTimestamp(context, 0)
            // Same action StepCache sends, so listeners refresh after the switch.
            LocalBroadcastManager.getInstance(context)
                .sendBroadcast(Intent("step-count-update"))
        }

        @JvmStatic
        fun setPauseButtonShown(context: Context, shown: Boolean) {
            // Showing the pause button leaves the pause flag as it was.
            PreferenceKeys.pauseFlagSource().setPauseButtonShown(context, shown)
            // Hiding the pause button also unpauses
            if (!shown)
                setPaused(context, false)
        }

    }
}
