/*
 * Builds two ordinal-indexed lookup tables for time-of-day work: sub-day ChronoUnit constants,
 * nanos through half days, map to 1 to 7, and fifteen time-of-day ChronoField constants map to 1
 * to 15. The static initializer fills both once when the class loads, and any constant not listed
 * reads 0. The unit table matches h_2's entry for entry, but each class builds and holds its own
 * array.
 */
package ellelia.time;

import java.time.temporal.ChronoField;
import java.time.temporal.ChronoUnit;

// Exists purely to contain switches and should not be used independently
@SuppressWarnings("unused")
abstract class i_2 {
    /**
     * Sized from ChronoUnit.values(), so indexing by any unit's ordinal stays in bounds; DAYS and
     * longer units read 0.
     */
    static final int[] $SwitchMap$ellelia$time$temporal$ChronoUnit = new int[ChronoUnit.values().length];
    static final int[] $SwitchMap$ellelia$time$temporal$ChronoField;

    static {
        // Each store is wrapped on its own, so a NoSuchFieldError for one constant leaves that
        // slot at 0 without stopping the rest; NANOS, ordinal 0, puts 1 in slot 0.
        try {
            $SwitchMap$ellelia$time$temporal$ChronoUnit[ChronoUnit.NANOS.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$ellelia$time$temporal$ChronoUnit[ChronoUnit.MICROS.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$ellelia$time$temporal$ChronoUnit[ChronoUnit.MILLIS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$ellelia$time$temporal$ChronoUnit[ChronoUnit.SECONDS.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$ellelia$time$temporal$ChronoUnit[ChronoUnit.MINUTES.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$ellelia$time$temporal$ChronoUnit[ChronoUnit.HOURS.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$ellelia$time$temporal$ChronoUnit[ChronoUnit.HALF_DAYS.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        // Allocated in the static block after the unit entries; being final with no initializer,
        // it is assigned exactly once here.
        $SwitchMap$ellelia$time$temporal$ChronoField = new int[ChronoField.values().length];
        try {
            // The numbering alternates each within-unit field with its of-day counterpart:
            // NANO_OF_SECOND is 1 and NANO_OF_DAY is 2, and so on up to SECOND_OF_MINUTE at 7 and
            // SECOND_OF_DAY at 8.
            $SwitchMap$ellelia$time$temporal$ChronoField[ChronoField.NANO_OF_SECOND.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$ellelia$time$temporal$ChronoField[ChronoField.NANO_OF_DAY.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$ellelia$time$temporal$ChronoField[ChronoField.MICRO_OF_SECOND.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$ellelia$time$temporal$ChronoField[ChronoField.MICRO_OF_DAY.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$ellelia$time$temporal$ChronoField[ChronoField.MILLI_OF_SECOND.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$ellelia$time$temporal$ChronoField[ChronoField.MILLI_OF_DAY.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$ellelia$time$temporal$ChronoField[ChronoField.SECOND_OF_MINUTE.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$ellelia$time$temporal$ChronoField[ChronoField.SECOND_OF_DAY.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$ellelia$time$temporal$ChronoField[ChronoField.MINUTE_OF_HOUR.ordinal()] = 9;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$ellelia$time$temporal$ChronoField[ChronoField.MINUTE_OF_DAY.ordinal()] = 10;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$ellelia$time$temporal$ChronoField[ChronoField.HOUR_OF_AMPM.ordinal()] = 11;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$ellelia$time$temporal$ChronoField[ChronoField.CLOCK_HOUR_OF_AMPM.ordinal()] = 12;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$ellelia$time$temporal$ChronoField[ChronoField.HOUR_OF_DAY.ordinal()] = 13;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$ellelia$time$temporal$ChronoField[ChronoField.CLOCK_HOUR_OF_DAY.ordinal()] = 14;
        } catch (NoSuchFieldError e) {}
        // AMPM_OF_DAY is the last entry at 15, after the hour fields at 11 to 14; date fields such
        // as DAY_OF_MONTH, and INSTANT_SECONDS, are not listed and read 0.
        try {
            $SwitchMap$ellelia$time$temporal$ChronoField[ChronoField.AMPM_OF_DAY.ordinal()] = 15;
        } catch (NoSuchFieldError e) {}
    }
}
