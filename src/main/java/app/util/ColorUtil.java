package app.util;

import android.graphics.Color;

/**
 * Util class for {@link Color} related stuff.
 *
 */
public class ColorUtil {

    /**
     * Color interpolation
     *
     * @param a   start color
     * @param b   end color
     * @param pos position
     * @return the new color
     */
    public static int blend(int a, int b, float pos) {
        final float[] hsv1 = new float[3];
        final float[] hsv2 = new float[3];
        Color.colorToHSV(a, hsv1);
        Color.colorToHSV(b, hsv2);

        // Hue, saturation and value are each interpolated linearly, and hsv2 is reused as the
        // result. pos 0 gives a, pos 1 gives b.
        for (int i = 0; i < 3; i++) {
            hsv2[i] = lerp(hsv1[i], hsv2[i], pos);
        }

        // The result is always opaque because alpha is not carried through.
        return Color.HSVToColor(hsv2);
    }

    /**
     * Linear interpolation between a and b
     */
    private static float lerp(float a, float b, float t) {
        return a + t * (b - a);
    }
}
