package app.util

import android.content.Context
import android.content.res.Resources
import android.util.TypedValue

object DensityUtils {
    /**
     * Example: 2 dp on a density-3 screen gives 6 px. Without a context the system density is used.
     */
    fun dpToPx(dp: Float, context: Context?): Float {
        val metrics = context?.resources?.displayMetrics ?: Resources.getSystem().displayMetrics
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics)
    }
}
