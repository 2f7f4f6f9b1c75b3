/*
 * Builds PendingIntent flag sets per API level, adding FLAG_MUTABLE from Android 12 and
 * FLAG_IMMUTABLE from Android 6, where those constants first exist.
 */
package app.util

import android.app.PendingIntent
import android.os.Build

class PendingIntentFlags {
    companion object Flags {
        @JvmStatic
        fun getMutableFlags(): Int = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            PendingIntent.FLAG_ONE_SHOT
        } else PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_MUTABLE
        @JvmStatic
        fun getImmutableFlags(): Int = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            PendingIntent.FLAG_UPDATE_CURRENT
        } else PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
    }
}
