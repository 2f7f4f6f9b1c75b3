/*
 * Builds two lookup tables, indexed by enum ordinal, that turn selected ChronoUnit constants
 * (nanos up to days) and ChronoField constants (sub-second fields and instant seconds) into case
 * numbers counting up from 1. The static initializer fills both arrays once, when the class is
 * first loaded, and any constant not listed keeps the array default of 0.
 */
package ellelia.time;

import java.time.temporal.ChronoField;
import java.time.temporal.ChronoUnit;

// Exists purely to contain switches and should not be used independently
@SuppressWarnings("unused")
abstract class f_2 {
    /**
     * Sized by ChronoUnit.values().length, so any unit's ordinal is a valid index; FOREVER, for
     * instance, is not listed and reads 0.
     */
    static final int[] $SwitchMap$ellelia$time$temporal$ChronoUnit = new int[ChronoUnit.values().length];
    static final int[] $SwitchMap$ellelia$time$temporal$ChronoField;

    static {
        // Each store has its own try so that a constant missing from the runtime enum, which
        // raises NoSuchFieldError, leaves only its own slot at 0 while the remaining entries are
        // still filled; NANOS has ordinal 0, so slot 0 becomes 1.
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
        try {
            $SwitchMap$ellelia$time$temporal$ChronoUnit[ChronoUnit.DAYS.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
        // Allocated here, after the unit entries, because this final field has no initializer and
        // must be assigned exactly once in this block.
        $SwitchMap$ellelia$time$temporal$ChronoField = new int[ChronoField.values().length];
        try {
            $SwitchMap$ellelia$time$temporal$ChronoField[ChronoField.NANO_OF_SECOND.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$ellelia$time$temporal$ChronoField[ChronoField.MICRO_OF_SECOND.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$ellelia$time$temporal$ChronoField[ChronoField.MILLI_OF_SECOND.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$ellelia$time$temporal$ChronoField[ChronoField.INSTANT_SECONDS.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
    }
}
