/*
 * Loads a dialog typeface from a font resource, or from the font resource that a theme attribute
 * points to. Any failure to load ends in null instead of an exception.
 */
package app.dialogs

import android.content.Context
import android.graphics.Typeface
import androidx.annotation.AttrRes
import androidx.annotation.FontRes
import androidx.core.content.res.ResourcesCompat
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.utils.MDUtil

internal fun MaterialDialog.resolveFont(
        @FontRes md: Int? = null,
        @AttrRes attr: Int? = null
): Typeface? {
    MDUtil.assertOneSet("font", attr, md)
    if (md != null) {
        return loadFont(context, md)
    }

    val ta = context.theme.obtainStyledAttributes(intArrayOf(requireNotNull(attr)))
    try {
        val resId = ta.getResourceId(0, 0)
        // An id of 0 means the attribute holds no resource reference, so no font is loaded.
        return if (resId == 0) null else loadFont(context, resId)
    } finally {
        ta.recycle()
    }
}

private fun loadFont(context: Context, fontRes: Int): Typeface? {
    return try {
        ResourcesCompat.getFont(context, fontRes)
    } catch (t: Throwable) {
        t.printStackTrace()
        null
    }
}
