/*
 * Renders a circular progress ring with a centred icon into a bitmap and pushes it, along with
 * related text, colour, background and click settings, into a RemoteViews. createProgressBitmap
 * picks pixel sizes from dimension resources by ProgressSize. It then draws a gray background
 * circle, a round-capped arc running clockwise from the top in proportion to progress, the tinted
 * icon and, when paused, a badge in the top-right corner. setProgressImage puts that bitmap into
 * an image view, and the other helpers are thin RemoteViews setters that call view methods by
 * name.
 */
package app.util

import android.app.PendingIntent
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.widget.RemoteViews

import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat

import app.util.ProgressRemoteViews.ProgressSize.LARGE
import app.util.ProgressRemoteViews.ProgressSize.SMALL

import com.my.hi.steps.R

class ProgressRemoteViews {

    companion object utils {

        /**
         * progress is a fraction where 1 means a full circle; it is not clamped, so values outside
         * 0..1 pass straight into the arc sweep.
         */
        @JvmStatic
        fun createProgressBitmap(
            context: Context,
            progressSize: ProgressSize,
            themeColor: Int,
            iconRes: Int,
            progress: Float,
            isPaused: Boolean
        ): Bitmap {
            val bitmapSize = when (progressSize) {
                LARGE -> context.resources.getDimensionPixelSize(
                    R.dimen.remote_view_progress_size_large
                )
                SMALL -> context.resources.getDimensionPixelSize(
                    R.dimen.remote_view_progress_size_small
                )
            }
            val iconSize = when (progressSize) {
                LARGE -> context.resources.getDimensionPixelSize(
                    R.dimen.remote_view_progress_icon_size_large
                )
                SMALL -> context.resources.getDimensionPixelSize(
                    R.dimen.remote_view_progress_icon_size_small
                )
            }
            val bitmap = Bitmap.createBitmap(
                bitmapSize,
                bitmapSize,
                Bitmap.Config.ARGB_8888
            )
            val canvas = Canvas(bitmap)
            // Converts the fraction to degrees of sweep; for example, progress 0.25 gives 90
            // degrees, a quarter ring starting at the -90 degree (top) position.
            val drawProgress = progress * 360
            val background = Paint().apply {
                color = ContextCompat.getColor(context, R.color.ST_widget_gray_trans)
                strokeWidth = when (progressSize) {
                    LARGE -> context.resources.getDimension(
                        R.dimen.remote_view_progress_background_line_width_thick
                    )
                    SMALL -> context.resources.getDimension(
                        R.dimen.remote_view_progress_background_line_width_thin
                    )
                }
                isAntiAlias = true
                style = Paint.Style.STROKE
            }
            val foreground = Paint().apply {
                // The arc colour comes from ThemePalette, while themeColor only tints the icon.
                color = ThemePalette.forTheme(context).color
                strokeWidth = when (progressSize) {
                    LARGE -> context.resources.getDimension(
                        R.dimen.remote_view_progress_foreground_line_width_thick
                    )
                    SMALL -> context.resources.getDimension(
                        R.dimen.remote_view_progress_foreground_line_width_thin
                    )
                }
                isAntiAlias = true
                style = Paint.Style.STROKE
                strokeCap = Paint.Cap.ROUND
            }
            val centerCoordinate = bitmapSize / 2f
            // Inset by half the foreground stroke plus one pixel so the arc stays inside the
            // bitmap. For example, a 100 px bitmap with a 10 px stroke gives centre 50 and radius
            // 44. The background circle uses the same radius, so both strokes share one
            // centreline.
            val radius = centerCoordinate - foreground.strokeWidth / 2 - 1
            // draw background.
            canvas.drawCircle(centerCoordinate, centerCoordinate, radius, background)
            // draw progress.
            canvas.drawArc(
                RectF(
                    centerCoordinate - radius,
                    centerCoordinate - radius,
                    centerCoordinate + radius,
                    centerCoordinate + radius
                ),
                -90f,
                drawProgress,
                false,
                foreground
            )
            // draw icon.
            val icon = ContextCompat.getDrawable(context, iconRes)
            // Equal insets on all sides centre the icon; for example, bitmap 100 and icon 60 give
            // insets 20 and bounds 20..80. Integer division drops an odd leftover pixel.
            val insets = (bitmapSize - iconSize) / 2
            // The tint must be applied before draw to show in the bitmap.
            icon?.let { DrawableCompat.setTint(it, themeColor) }
            icon?.setBounds(insets, insets, bitmapSize - insets, bitmapSize - insets)
            icon?.draw(canvas)

            // draw pause icon.
            if (isPaused) {
                val drawableIcPause = ContextCompat.getDrawable(context, R.drawable.ic_iconpausefilled)
                // The badge is a third of the bitmap wide and sits flush in the top-right corner
                // over the ring. For example, a 99 px bitmap gives a 33 px badge spanning 66..99
                // across and 0..33 down. The badge is drawn untinted.
                val pauseIconSize = bitmapSize / 3
                drawableIcPause?.setBounds(
                    bitmapSize - pauseIconSize,
                    0,
                    bitmapSize,
                    pauseIconSize
                )
                drawableIcPause?.draw(canvas)
            }
            return bitmap
        }

        /**
         * A new bitmap is rendered on every call and sent inside the RemoteViews to the image view
         * with this id.
         */
        @JvmStatic
        fun setProgressImage(
            remoteViews: RemoteViews,
            id: Int,
            context: Context,
            progressSize: ProgressSize,
            themeColor: Int,
            iconRes: Int,
            progress: Float,
            isPaused: Boolean
        ) {
            remoteViews.setImageViewBitmap(
                id,
                createProgressBitmap(
                    context, progressSize, themeColor, iconRes, progress, isPaused)
            )
        }

        @JvmStatic
        fun setBackground(
            remoteViews: RemoteViews,
            id: Int,
            background: Int
        ) {
            // RemoteViews can only invoke view methods by name, so this calls
            // setBackgroundResource with background as a drawable or colour resource id.
            remoteViews.setInt(id, "setBackgroundResource", background)
        }

        @JvmStatic
        fun setValueWithUnit(
            remoteViews: RemoteViews,
            idBar: Int,
            idValue: Int,
            idUnit: Int,
            textColor: Int,
            value: String,
            unit: String
        ) {
            // Tints the bar view with the same colour as the value text through the view's
            // setColorFilter(int).
            remoteViews.setInt(idBar, "setColorFilter", textColor)
            remoteViews.setTextViewText(idUnit, unit)
            // Only the value text gets textColor; the unit text keeps the colour set in its
            // layout.
            setTextAndColor(remoteViews, idValue, textColor, value)
        }

        @JvmStatic
        fun setTextAndColor(
            remoteViews: RemoteViews,
            id: Int,
            textColor: Int,
            value: String
        ) {
            remoteViews.setTextColor(id, textColor)
            remoteViews.setTextViewText(id, value)
        }

        @JvmStatic
        fun setClickIntent(
            remoteViews: RemoteViews,
            id: Int,
            intent: PendingIntent
        ) {
            remoteViews.setOnClickPendingIntent(id, intent)
        }

    }

    /**
     * Chooses between the large and small dimension resources for the bitmap, icon and stroke
     * widths.
     */
    enum class ProgressSize {
        LARGE,
        SMALL
    }
}
