/*
 * Loads a drawable resource and tints it through DrawableCompat with SRC_IN mode, which keeps the
 * image's shape from its alpha and fills it with the tint color. When getDrawable returns null,
 * null is returned and no tint is applied.
 */
package app.util

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat

class DrawableTinter {
    companion object {
        fun getTintedDrawable(context: Context, drawableRes: Int, tintColor: Int): Drawable? {
            val drawable = ContextCompat.getDrawable(context, drawableRes)
            drawable?.apply {
                val drawable = DrawableCompat.wrap(this)
                drawable.setTint(tintColor)
                drawable.setTintMode(PorterDuff.Mode.SRC_IN)
            }
            return drawable
        }
    }
}
