/*
 * Describes how a NumberPicker is set up for each profile value: its title, current value, range,
 * display formatter and the scale between displayed and stored units. The static factories take
 * the stored metric value. For imperial display, they convert it with 0.393701 (cm to inch) or
 * 2.20462 (weight) before setting the range. toStoredValue reverses the conversion through
 * unitScale, but only forStepLength sets a scale other than 1.
 */
package app.util;

import android.content.Context;
import android.icu.text.MeasureFormat;
import android.icu.util.Measure;
import android.icu.util.MeasureUnit;
import android.icu.util.ULocale;
import android.os.Build;
import android.widget.NumberPicker;

import com.my.hi.steps.R;
import com.melvetor.stepsapp.account.LocalUser;

import java.util.Calendar;

public class PickerConfig {
    public int titleRes;
    public int value;
    public int minValue;
    public int maxValue;
    public NumberPicker.Formatter formatter;
    public float unitScale;

    public PickerConfig(int titleRes, int value, int minValue, int maxValue) {
        this.titleRes = titleRes;
        this.value = value;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.unitScale = 1f;
    }

    /**
     * Divides by unitScale and truncates. For example, 30 displayed inches / 0.393701 = 76.2,
     * stored as 76; with the default scale of 1 the value is returned unchanged.
     */
    public int toStoredValue(int displayedValue) {
        return (int) (displayedValue / unitScale);
    }

    public static PickerConfig forBodySize(int bodySizeCm, final boolean isMetric) {
        PickerConfig cfg;
        if (isMetric) {
            cfg = new PickerConfig(R.string.body_size, bodySizeCm, 30, 300);
        } else {
            // Converts to inches and rounds; the imperial range of 12 to 118 inches is one to
            // nearly ten feet.
            bodySizeCm = Math.round(bodySizeCm * 0.393701f);
            cfg = new PickerConfig(R.string.body_size, bodySizeCm, 12, 118);
        }
        cfg.formatter = new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                if (!isMetric) {
                    // Splits total inches into feet and inches, so 70 becomes 5 and 10. On API N
                    // and above, ICU formats them as localized units; on older versions the result
                    // is "5' 10''".
                    int feet = value / 12;
                    int inches = value % 12;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        Measure m1 = new Measure(feet, MeasureUnit.FOOT);
                        Measure m2 = new Measure(inches, MeasureUnit.INCH);
                        MeasureFormat mf = MeasureFormat.getInstance(ULocale.getDefault(), MeasureFormat.FormatWidth.SHORT);
                        return mf.formatMeasures(m1, m2);
                    } else {
                        return feet + "' " + inches + "''";
                    }
                } else {
                    return "" + value;
                }
            }
        };
        return cfg;
    }

    public static PickerConfig forStepLength(final LocalUser user, final Context ctx) {
        int currentLength = (int) (user.stepLength * 100);
        // Automatic step length is shown as the minimum value, 19, which the formatter displays as
        // the automatic label.
        if (user.automaticStepLength) currentLength = 19;
        final PickerConfig cfg = new PickerConfig(R.string.step_length, currentLength, 19, 178);
        if (!user.metric) {
            cfg.value = Math.round(cfg.value * .393701f);
            // The bounds are truncated: 19 * 0.393701 = 7.48 gives 7, and 178 * 0.393701 = 70.08
            // gives 70. The value itself is rounded.
            cfg.minValue = (int) (cfg.minValue * .393701f);
            cfg.maxValue = (int) (cfg.maxValue * .393701f);
            cfg.unitScale = .393701f;
        }
        cfg.formatter = new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                // The threshold 7.4803185 is 19 converted to inches, so in either unit system the
                // minimum and anything below it show the automatic label.
                if (value <= (user.metric ? 19f : 7.4803185f)) {
                    return ctx.getString(R.string.step_length_automatic);
                }
                return "" + value;
            }
        };
        return cfg;
    }

    public static PickerConfig forBodyWeight(float weight, boolean isMetric) {
        PickerConfig cfg;
        if (!isMetric) {
            weight = weight * 2.20462f;
            // Caps the converted weight at 799.9 so that its truncated value stays within the
            // maximum of 799. For example, 70 becomes 154.32 and then 154.
            if (weight > 799.9f) weight = 799.9f;
            cfg = new PickerConfig(R.string.body_weight, (int) weight, 4, 799);
        } else {
            cfg = new PickerConfig(R.string.body_weight, (int) weight, 2, 362);
        }
        cfg.formatter = new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                // Every value is shown followed by a comma; unitScale is left at 1, so stored and
                // displayed values match.
                return "" + value + ",";
            }
        };
        return cfg;
    }

    public static PickerConfig forYearOfBirth(int yearOfBirth) {
        Calendar calendar = Calendar.getInstance();
        int currentYear = calendar.get(Calendar.YEAR);
        // The range runs from 1900 to one year before the current year; no formatter is set.
        final PickerConfig cfg = new PickerConfig(R.string.year_of_birth, yearOfBirth, 1900, currentYear - 1 /*at least 1 year old*/);
        return cfg;
    }
}
