package app.util

import android.app.Activity
import android.content.res.Resources

object ScreenMetricsProvider {
    /**
     * The screen width in pixels: the distance a full swipe covers. Without an activity the system
     * metrics are used.
     */
    fun getScreenInfo(activity: Activity?): Int {
        val metrics = activity?.resources?.displayMetrics ?: Resources.getSystem().displayMetrics
        return metrics.widthPixels
    }
}
