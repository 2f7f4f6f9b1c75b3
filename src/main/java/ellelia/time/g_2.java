/*
 * Holds two ordinal-indexed lookup tables for date-level work: ChronoUnit constants from days to
 * eras map to case numbers 1 to 8, and date-related ChronoField constants from day of month to era
 * map to 1 to 13. The static initializer fills them once when the class loads, and unlisted
 * constants stay at 0. The numbers belong to this class alone: DAYS maps to 1 here but to 8 in the
 * unit table of f_2, so a value read from one table must not be matched against another table's
 * numbering.
 */
package ellelia.time;

import java.time.temporal.ChronoField;
import java.time.temporal.ChronoUnit;

// Exists purely to contain switches and should not be used independently
@SuppressWarnings("unused")
abstract class g_2 {
    /**
     * The length follows the enum's size, so FOREVER and the sub-day units such as NANOS or HOURS
     * keep 0 here.
     */
    static final int[] $SwitchMap$ellelia$time$temporal$ChronoUnit = new int[ChronoUnit.values().length];
    static final int[] $SwitchMap$ellelia$time$temporal$ChronoField;

    static {
        // Guarded one by one: if DAYS were missing at run time, the NoSuchFieldError is swallowed
        // and only that slot stays 0, while WEEKS through ERAS are still set.
        try {
            $SwitchMap$ellelia$time$temporal$ChronoUnit[ChronoUnit.DAYS.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$ellelia$time$temporal$ChronoUnit[ChronoUnit.WEEKS.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$ellelia$time$temporal$ChronoUnit[ChronoUnit.MONTHS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$ellelia$time$temporal$ChronoUnit[ChronoUnit.YEARS.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$ellelia$time$temporal$ChronoUnit[ChronoUnit.DECADES.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$ellelia$time$temporal$ChronoUnit[ChronoUnit.CENTURIES.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$ellelia$time$temporal$ChronoUnit[ChronoUnit.MILLENNIA.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$ellelia$time$temporal$ChronoUnit[ChronoUnit.ERAS.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
        // Created inside the static block, after the unit entries, because the blank final field
        // must be assigned exactly once here.
        $SwitchMap$ellelia$time$temporal$ChronoField = new int[ChronoField.values().length];
        try {
            // Case numbers follow the order of the entries written below, not ordinal order;
            // DAY_OF_MONTH gets 1 only because it is listed first.
            $SwitchMap$ellelia$time$temporal$ChronoField[ChronoField.DAY_OF_MONTH.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$ellelia$time$temporal$ChronoField[ChronoField.DAY_OF_YEAR.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$ellelia$time$temporal$ChronoField[ChronoField.ALIGNED_WEEK_OF_MONTH.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$ellelia$time$temporal$ChronoField[ChronoField.YEAR_OF_ERA.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$ellelia$time$temporal$ChronoField[ChronoField.DAY_OF_WEEK.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$ellelia$time$temporal$ChronoField[ChronoField.ALIGNED_DAY_OF_WEEK_IN_MONTH.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$ellelia$time$temporal$ChronoField[ChronoField.ALIGNED_DAY_OF_WEEK_IN_YEAR.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$ellelia$time$temporal$ChronoField[ChronoField.EPOCH_DAY.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$ellelia$time$temporal$ChronoField[ChronoField.ALIGNED_WEEK_OF_YEAR.ordinal()] = 9;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$ellelia$time$temporal$ChronoField[ChronoField.MONTH_OF_YEAR.ordinal()] = 10;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$ellelia$time$temporal$ChronoField[ChronoField.PROLEPTIC_MONTH.ordinal()] = 11;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$ellelia$time$temporal$ChronoField[ChronoField.YEAR.ordinal()] = 12;
        } catch (NoSuchFieldError e) {}
        try {
            // ERA is the last mapped field, so 13 is the highest value this table holds;
            // INSTANT_SECONDS and every time-of-day field read 0.
            $SwitchMap$ellelia$time$temporal$ChronoField[ChronoField.ERA.ordinal()] = 13;
        } catch (NoSuchFieldError e) {}
    }
}
