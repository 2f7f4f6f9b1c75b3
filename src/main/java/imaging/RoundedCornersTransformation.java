/*
 * Draws the source image through a clamped bitmap shader into a rounded rectangle of the same
 * size, so everything outside the corners stays transparent.
 */
package imaging;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/** Picasso transformation that rounds the corners of the image with the given radius in pixels. */
public class RoundedCornersTransformation implements Transformation {
    private final int radius;

    public RoundedCornersTransformation(int radius) {
        this.radius = radius;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        // ARGB_8888 keeps an alpha channel, so the cut corners can be transparent.
        Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(output).drawRoundRect(new RectF(0, 0, source.getWidth(), source.getHeight()), radius, radius, paint);
        // The source is recycled once drawn, because a Picasso transformation that returns a new
        // bitmap must release its input.
        source.recycle();
        return output;
    }

    @Override
    public String key() {
        // The radius is part of the key, so Picasso caches a separate result for each radius.
        return "rounded_corners(" + radius + ")";
    }
}
