/*
 * Holds shared helpers for dialog styling that read colors, drawables, ints and text from theme
 * attributes or resources, plus a darkness test for colors. Each attribute lookup opens a
 * one-entry TypedArray on the context's theme, reads index 0 and recycles it in a finally block,
 * so the array is released even when the read throws. The MaterialDialog color extension delegates
 * to resolveColor, and resolveMaterialText delegates to resolveText.
 */
package app.dialogs

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.text.Html
import android.view.View
import android.widget.TextView
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import com.afollestad.materialdialogs.MaterialDialog

object DialogResolver {

    /**
     * A member extension, so it can be called only within DialogResolver's scope; the resource is
     * converted to whole pixels.
     */
    fun <T : View> T.getDimenPixelSize(@DimenRes res: Int): Int {
        return context.resources.getDimensionPixelSize(res)
    }

    fun isDarkColor(@ColorInt color: Int, threshold: Double = 0.5): Boolean {
        if (color == Color.TRANSPARENT) {
            return false
        }
        // Weighted luma inverted into darkness: black gives 1.0 and white 0.0, while grey
        // 128,128,128 gives about 0.498 and so is not dark at the default 0.5.
        val brightness =
            1 - (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255
        return brightness >= threshold
    }

    fun applyTextColor(view: TextView?, context: Context, @AttrRes tintColor: Int?) {
        if (tintColor == null) return
        val tintColorInt = resolveColor(context, attr = tintColor)
        // A resolved 0, as from an unset attribute, leaves the text color unchanged.
        if (tintColorInt != 0 && view != null) {
            view.setTextColor(tintColorInt)
        }
    }

    @ColorInt
    fun resolveColor(context: Context, @ColorRes md: Int? = null, @AttrRes attr: Int? = null, fallback: (() -> Int)? = null): Int {
        // When attr is given it wins, and md is ignored.
        if (attr != null) {
            val ta = context.theme.obtainStyledAttributes(intArrayOf(attr))
            try {
                val color = ta.getColor(0, 0)
                // A theme color that is exactly 0, fully transparent, is also replaced by the
                // fallback when one is given.
                if (color == 0 && fallback != null) {
                    return fallback()
                }
                return color
            } finally {
                ta.recycle()
            }
        } else {
            return ContextCompat.getColor(context, md ?: 0)
        }
    }

    fun resolveDrawable(context: Context, @DrawableRes md: Int? = null, @AttrRes attr: Int? = null, fallback: Drawable? = null): Drawable? {
        // With attr given, md is never consulted, even when the attribute holds no drawable.
        if (attr != null) {
            val ta = context.theme.obtainStyledAttributes(intArrayOf(attr))
            try {
                val result = ta.getDrawable(0)
                return if (result == null && fallback != null) {
                    fallback
                } else result
            } finally {
                ta.recycle()
            }
        }
        // Without attr, md is loaded directly, and the fallback is used only when md is null.
        return if (md == null) fallback else
            ContextCompat.getDrawable(context, md)
    }

    fun resolveInt(context: Context, @AttrRes attr: Int, defaultVal: Int): Int {
        val ta = context.theme.obtainStyledAttributes(intArrayOf(attr))
        try {
            // defaultVal is returned when the theme does not define the attribute.
            return ta.getInt(0, defaultVal)
        } finally {
            ta.recycle()
        }
    }

    fun resolveText(context: Context, @StringRes textRes: Int?, @StringRes fallbackRes: Int?, html: Boolean): CharSequence? {
        // textRes wins over fallbackRes; with neither, no text is returned.
        val res = textRes ?: fallbackRes ?: 0
        if (res == 0) return null

        // getText keeps any styled spans from the string resource.
        val text = context.resources.getText(res)

        return if (html) {
            // Converting to a plain string first drops those spans, and markup written in the
            // string itself is parsed instead.
            @Suppress("DEPRECATION")
            Html.fromHtml(text.toString())
        } else {
            text
        }
    }

    fun resolveMaterialText(
        materialDialog: MaterialDialog,
        @StringRes textRes: Int? = null,
        @StringRes fallbackRes: Int? = null,
        html: Boolean = false,
    ): CharSequence? {
        return resolveText(materialDialog.context, textRes, fallbackRes, html)
    }

}
