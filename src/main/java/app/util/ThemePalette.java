/*
 * Supplies the app's colour themes as six palettes, each with a main colour, a gradient end and an
 * accent colour. Icons are tinted from these palettes. The palette array is built once from colour
 * resources and stays in a static field, so later calls reuse it whatever Context they pass.
 * forTheme picks a palette by the theme index stored for the local user.
 */
package app.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.widget.ImageView;

import androidx.core.content.res.ResourcesCompat;

import com.my.hi.steps.R;

import com.melvetor.stepsapp.account.LocalUserStore;

public class ThemePalette {

    private static ThemePalette[] palettes;

    /**
     * The accent is the main colour unless the main colour equals gradientStart, in which case the
     * gradient end is used. Only the BLUE entry is built with blueStart as its main colour, so its
     * accent becomes ST_blue.
     */
    ThemePalette(int colorId, int gradientEnd, int gradientStart) {
        this.color = colorId;
        this.gradientEnd = gradientEnd;
        if (gradientStart != colorId) {
            this.accentColor = colorId;
        } else {
            this.accentColor = gradientEnd;
        }
    }

    public static ThemePalette forTheme(Context ctx) {
        return forThemeIndex(ctx, LocalUserStore.get(ctx).theme);
    }

    public static ThemePalette[] getAll(Context ctx) {
        // The array is filled lazily on first use, from the resources of the Context passed to
        // that first call.
        if (palettes == null) {
            Resources resources = ctx.getResources();
            int blueStart = resources.getColor(R.color.ST_blue_gradient_start);
            palettes = new ThemePalette[]{
                    // RED
                    new ThemePalette(resources.getColor(R.color.ST_red), resources.getColor(R.color.ST_red_gradient_end), blueStart),
                    // ORANGE
                    new ThemePalette(resources.getColor(R.color.ST_orange), resources.getColor(R.color.ST_orange_gradient_end), blueStart),
                    // GREEN
                    new ThemePalette(resources.getColor(R.color.ST_green), resources.getColor(R.color.ST_green_gradient_end), blueStart),
                    // BLUE
                    new ThemePalette(resources.getColor(R.color.ST_blue_gradient_start), resources.getColor(R.color.ST_blue), blueStart),
                    // PURPLE
                    new ThemePalette(resources.getColor(R.color.ST_purple), resources.getColor(R.color.ST_purple_gradient_end), blueStart),
                    // PINK
                    new ThemePalette(resources.getColor(R.color.ST_pink), resources.getColor(R.color.ST_pink_gradient_end), blueStart)
            };
        }
        return palettes;
    }

    private static ThemePalette forThemeIndex(Context ctx, int index) {
        ThemePalette[] all = getAll(ctx);
        // An index past the end of the array falls back to the first palette, RED.
        if (all.length > index) return all[index];
        return all[0];
    }

    public int color;
    public int gradientEnd;
    public int accentColor;

    /**
     * Applies the given colour as a colour filter and then sets the image resource.
     */
    public void setIconWithTint(ImageView view, int resourceId, int color) {
        final Resources res = view.getResources();
        TypedValue value = new TypedValue();
        res.getValue(resourceId, value, true);
        view.setColorFilter(color);
        view.setImageResource(resourceId);
    }

    public void applyIcon(ImageView view, int resourceId, ContextThemeWrapper theme) {
        int color = accentColor;
        final Resources res = view.getResources();
        TypedValue value = new TypedValue();
        res.getValue(resourceId, value, true);

        // The check uses the string form of the resolved resource value. For a .png file only the
        // tint and resource are set. Any other resource is also loaded through ResourcesCompat
        // with the given theme, so attributes that depend on the theme are resolved, and this
        // drawable replaces the one set just before.
        if (value.toString().contains(".png")) {
            view.setColorFilter(color);
            view.setImageResource(resourceId);
        } else {
            view.setColorFilter(color);
            view.setImageResource(resourceId);
            view.setImageDrawable(ResourcesCompat.getDrawable(view.getResources(), resourceId, theme.getTheme()));
        }
    }
}
