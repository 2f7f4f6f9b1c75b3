/*
 * Resolves a dialog dimension in pixels from a dimen resource or a theme attribute, and converts
 * dp to pixels for any view.
 */
package app.dialogs

import android.util.TypedValue
import android.view.View
import androidx.annotation.AttrRes
import androidx.annotation.DimenRes
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.utils.MDUtil
import com.afollestad.materialdialogs.R

internal fun MaterialDialog.resolveDimension(
        @DimenRes md: Int? = null,
        @AttrRes attr: Int? = null,
        fallback: Float = context.resources.getDimension(
                R.dimen.md_dialog_default_corner_radius
        )
): Float {
    MDUtil.assertOneSet("dimen", attr, md)
    // A given md is read straight from resources and the theme is never consulted.
    if (md != null) {
        return context.resources.getDimension(md)
    }
    val ta = context.theme.obtainStyledAttributes(intArrayOf(requireNotNull(attr)))
    try {
        // An attribute the theme leaves unset yields the fallback, which defaults to the library's
        // dialog corner radius.
        return ta.getDimension(0, fallback)
    } finally {
        ta.recycle()
    }
}

internal fun View.dpToPx(dp: Int): Float {
    val r = resources
    // Scales by display density, so 8 dp becomes 24 px at density 3.
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), r.displayMetrics)
}
