/*
 * Keeps one ordinal-indexed table that maps the sub-day ChronoUnit constants, nanos through half
 * days, to case numbers 1 to 7, filled once when the class loads.
 */
package ellelia.time;

import java.time.temporal.ChronoUnit;

// Exists purely to contain switches and should not be used independently
@SuppressWarnings("unused")
abstract class h_2 {
    /**
     * DAYS and longer units are not listed, so their slots read 0, whereas f_2 maps DAYS to 8.
     */
    static final int[] $SwitchMap$ellelia$time$temporal$ChronoUnit = new int[ChronoUnit.values().length];

    static {
        // Each entry is caught separately, so a missing constant skips just its own slot.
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
    }
}
