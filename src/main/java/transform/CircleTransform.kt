/*
 * Crops a Picasso image to its centred square, then paints it as a circle inside a filled ring.
 * For a 300×200 source the square is 200 pixels taken from x 50, y 0, the radius is 100, and a
 * border of 4 leaves an image radius of 96.
 */
package transform

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Shader
import com.squareup.picasso.Transformation

/**
 * Crops a bitmap to a centred circle inside a ring of [borderWidth] pixels in [borderColor].
 */
class CircleTransform(private val borderWidth: Int, private val borderColor: Int) : Transformation {

    override fun transform(source: Bitmap): Bitmap {
        val size = minOf(source.width, source.height)
        val x = (source.width - size) / 2
        val y = (source.height - size) / 2
        // Bitmap.getConfig can return null, so ARGB_8888 is used then.
        val config = source.config ?: Bitmap.Config.ARGB_8888
        val squared = Bitmap.createBitmap(source, x, y, size, size)
        // Picasso requires the source to be recycled when a different bitmap is returned;
        // createBitmap can return the source itself, and that one is kept.
        if (squared != source) source.recycle()

        val result = Bitmap.createBitmap(size, size, config)
        val canvas = Canvas(result)
        val radius = size / 2f
        val border = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = borderColor }
        canvas.drawCircle(radius, radius, radius, border)
        val image = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            shader = BitmapShader(squared, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        }
        // The clamp keeps the radius from going negative when the border is wider than half the
        // side.
        canvas.drawCircle(radius, radius, maxOf(radius - borderWidth, 0f), image)
        squared.recycle()
        return result
    }

    /**
     * Picasso caches by this key, so two borders that differ in width or colour never share a
     * cached result.
     */
    override fun key(): String = "circle($borderWidth,$borderColor)"
}
