package imagetransform

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import com.squareup.picasso.Transformation

/**
 * Centres a team logo on a white square, so logos of any aspect ratio are shown whole.
 */
class LogoTransform : Transformation {

    override fun transform(source: Bitmap): Bitmap {
        val size = maxOf(source.width, source.height)
        if (source.width == source.height) return source
        val result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(result)
        canvas.drawColor(Color.WHITE)
        canvas.drawBitmap(source, (size - source.width) / 2f, (size - source.height) / 2f, null)
        source.recycle()
        return result
    }

    override fun key(): String = "logo"
}
