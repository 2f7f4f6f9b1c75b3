/*
 * Holds one statistic as a StatType and a nullable Double and turns it into display text and an
 * icon resource. The formatted text depends on the type: distance, calories and duration go to
 * their own formatters, and any other type, which here means stepCount, gets plain locale number
 * formatting.
 */
package com.melvetor.stepsapp.model;

import android.content.Context;

import com.melvetor.stepsapp.R;

import formatting.CalorieFormatter;
import formatting.DistanceFormatter;
import formatting.DurationFormatter;
import formatting.FormattedValue;

import java.text.NumberFormat;
import java.util.Locale;

public class Stat {

    public StatType type;
    public Double value;
    /**
     * Set only through the constructors and passed to DurationFormatter, so it affects duration
     * output alone.
     */
    private final boolean isMonthlySum;

    public Stat(StatType type, Double value){
        this.type = type;
        this.value = value;
        this.isMonthlySum = false;
    }

    public Stat(StatType type, Double value, boolean isMonthlySum){
        this.type = type;
        this.value = value;
        this.isMonthlySum = isMonthlySum;
    }

    /**
     * The value parameter hides the field of the same name, so a caller can format a value other
     * than the stored one. A null value is treated as 0, and intValue drops fractions, so 1234.9
     * becomes 1234 before it reaches a formatter.
     */
    public FormattedValue getFormattedStringForValue(Context context, Double value){
        switch (type) {
            case distance:
                  return DistanceFormatter.format(context,value != null ? value.intValue() : 0);
            case calories:
                  return CalorieFormatter.format(context,value != null ? value.intValue() : 0);
            case duration:
                  return DurationFormatter.format(context,value != null ? value.intValue() : 0, isMonthlySum);
            default:
                  NumberFormat numberFormat = NumberFormat.getInstance(Locale.getDefault());
                  // Uses the default locale and an empty unit, so 12345 shows as 12,345 under a US
                  // locale.
                  return new FormattedValue(numberFormat.format(value != null ? value : 0), "");
        }
    }

    public int getIconResource(){
        switch (type){
            case distance:
                return R.drawable.ic_icondistance;
            case calories:
                return R.drawable.ic_iconcalories;
            case duration:
                return R.drawable.ic_icontime;
            default:
                // stepCount has no icon branch and gets 0.
                return 0;
        }
    }

    public FormattedValue getFormattedValue(Context context) {
        return getFormattedStringForValue(context,value);
    }


    public enum StatType{
        stepCount,
        distance,
        calories,
        duration
    }
}
