/*
 * Converts local wall-clock time to UTC epoch seconds and computes day, year and minute boundaries
 * as epoch seconds. Most methods build a Calendar, switch it to the UTC zone, set or clear fields
 * and divide the millisecond result by 1000, so callers get whole seconds even when they pass
 * milliseconds. toUtcSeconds and nowUtcSeconds reinterpret local fields as UTC, and
 * currentMinuteUtc and addMonthsFromNow build on that shifted value. The day checks compare only
 * day-of-month fields.
 */
package app.util;

import java.util.TimeZone;

import java.util.Calendar;
import java.util.Date;

/**
 * Static util class for every {@link java.util.Date} related operation.
 *
 */
public class DateUtil {

    /**
     * The finest field that truncateTo keeps; every finer field is left at its cleared value.
     */
    public enum Granularity {YEAR, MONTH, DAY, HOUR, MINUTE}

    /**
     * Reads the wall-clock fields of the instant in the default zone and reinterprets them as UTC.
     * For example, 14:30:05 local time in a UTC+2 zone yields the epoch seconds of 14:30:05 UTC,
     * two hours after the real instant.
     */
    public static long toUtcSeconds(long localDateTime) {
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(localDateTime);

        int Y = now.get(Calendar.YEAR);
        int M = now.get(Calendar.MONTH);
        int D = now.get(Calendar.DAY_OF_MONTH);
        int h = now.get(Calendar.HOUR_OF_DAY);
        int m = now.get(Calendar.MINUTE);
        int s = now.get(Calendar.SECOND);

        // clear wipes every field, including milliseconds, so the result lands on a whole second
        // and the fields set below are read in UTC instead of being mixed with the old instant.
        now.clear();
        now.setTimeZone(TimeZone.getTimeZone("utc"));
        now.set(Calendar.YEAR, Y);
        now.set(Calendar.MONTH, M);
        now.set(Calendar.DAY_OF_MONTH, D);
        now.set(Calendar.HOUR_OF_DAY, h);
        now.set(Calendar.MINUTE, m);
        now.set(Calendar.SECOND, s);

        return now.getTimeInMillis() / 1000;
    }

    /**
     * Reads the date's day of month in UTC and the current day of month in the default zone, and
     * returns true when the two numbers are equal; only these fields are compared.
     */
    public static boolean isDateToday(Date date) {
        Calendar c2 = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c2.setTimeInMillis(date.getTime());
        Calendar c = Calendar.getInstance();
        return c.get(Calendar.DAY_OF_MONTH) - c2.get(Calendar.DAY_OF_MONTH) == 0;
    }

    /**
     * True when the current day-of-month number is exactly one greater than the date's UTC
     * day-of-month number.
     */
    public static boolean isDateYesterday(Date date) {
        Calendar c2 = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c2.setTimeInMillis(date.getTime());
        Calendar c = Calendar.getInstance();
        return c.get(Calendar.DAY_OF_MONTH) - c2.get(Calendar.DAY_OF_MONTH) == 1;
    }

    /**
     * Returns the raw difference of the two day-of-month numbers, with the date read in UTC and
     * now read in the default zone.
     */
    public static int dayDifference(Date date) {
        Calendar c2 = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c2.setTimeInMillis(date.getTime());
        Calendar c = Calendar.getInstance();
        return c.get(Calendar.DAY_OF_MONTH) - c2.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Returns midnight that starts the current UTC day, in seconds; the hour is set to zero and
     * the smaller fields are cleared.
     */
    public static long startOfTodayUtc() {
        Calendar now = Calendar.getInstance();
        now.setTimeZone(TimeZone.getTimeZone("utc"));
        now.set(Calendar.HOUR_OF_DAY, 0);
        now.clear(Calendar.MINUTE);
        now.clear(Calendar.SECOND);
        now.clear(Calendar.MILLISECOND);
        return now.getTimeInMillis() / 1000;
    }

    public static long startOfDayUtc(long dateUtcMillis) {
        Calendar now = Calendar.getInstance();
        now.setTimeZone(TimeZone.getTimeZone("utc"));
        now.setTimeInMillis(dateUtcMillis);
        now.set(Calendar.HOUR_OF_DAY, 0);
        now.clear(Calendar.MINUTE);
        now.clear(Calendar.SECOND);
        now.clear(Calendar.MILLISECOND);
        return now.getTimeInMillis() / 1000;
    }

    /**
     * Setting HOUR_OF_DAY to 24 rolls over leniently to midnight of the following UTC day. The
     * result is therefore the exclusive end of the day, 86400 seconds after startOfDayUtc for the
     * same input.
     */
    public static long endOfDayUtc(long dateUtcMillis) {
        Calendar now = Calendar.getInstance();
        now.setTimeZone(TimeZone.getTimeZone("utc"));
        now.setTimeInMillis(dateUtcMillis);
        now.set(Calendar.HOUR_OF_DAY, 24);
        now.clear(Calendar.MINUTE);
        now.clear(Calendar.SECOND);
        now.clear(Calendar.MILLISECOND);
        return now.getTimeInMillis() / 1000;
    }

    /**
     * Converts seconds to milliseconds; unboxing a null argument throws a NullPointerException.
     */
    public static boolean isTimestampSecondsToday(Long time) {
        Long timestamp = time * 1000;
        return isTimestampToday(timestamp);
    }

    public static boolean isTimestampToday(Long time) {
        Calendar c2 = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c2.setTimeInMillis(time);
        Calendar c = Calendar.getInstance();
        return c.get(Calendar.DAY_OF_MONTH) - c2.get(Calendar.DAY_OF_MONTH) == 0;
    }

    /**
     * The shifted seconds are turned back into milliseconds because truncateTo expects
     * milliseconds; truncateTo returns seconds.
     */
    public static long currentMinuteUtc() {
        long seconds = DateUtil.toUtcSeconds(Calendar.getInstance().getTimeInMillis());
        return truncateTo(DateUtil.Granularity.MINUTE, seconds * 1000);
    }

    public static long nowUtcSeconds() {
        Calendar now = Calendar.getInstance();

        int Y = now.get(Calendar.YEAR);
        int M = now.get(Calendar.MONTH);
        int D = now.get(Calendar.DAY_OF_MONTH);
        int h = now.get(Calendar.HOUR_OF_DAY);
        int m = now.get(Calendar.MINUTE);
        int s = now.get(Calendar.SECOND);

        now.clear();
        now.setTimeZone(TimeZone.getTimeZone("utc"));
        now.set(Calendar.YEAR, Y);
        now.set(Calendar.MONTH, M);
        now.set(Calendar.DAY_OF_MONTH, D);
        now.set(Calendar.HOUR_OF_DAY, h);
        now.set(Calendar.MINUTE, m);
        now.set(Calendar.SECOND, s);

        return now.getTimeInMillis() / 1000;
    }

    /**
     * Truncates a date with the given granularity and sets everything to zero that
     * is smaller than the granularity.
     *
     * @param granularity Granularity to truncate to
     * @param dateUtcMillis  Millis to truncate
     * @return truncated millis
     */
    public static long truncateTo(Granularity granularity, long dateUtcMillis) {
        // Reads the fields in UTC. clear resets the fields but keeps the UTC zone, and the fields
        // are then restored cumulatively up to the granularity. With MINUTE, 10:37:52 becomes
        // 10:37:00; with YEAR, only the year survives, giving midnight on its first day. The
        // result is in seconds even though the input is in milliseconds.
        Calendar c1 = Calendar.getInstance();
        c1.setTimeZone(TimeZone.getTimeZone("utc"));
        c1.setTimeInMillis(dateUtcMillis);
        int y = c1.get(Calendar.YEAR);
        int mo = c1.get(Calendar.MONTH);
        int d = c1.get(Calendar.DAY_OF_MONTH);
        int h = c1.get(Calendar.HOUR_OF_DAY);
        int mi = c1.get(Calendar.MINUTE);

        c1.clear();
        c1.set(Calendar.YEAR, y);
        if (granularity == Granularity.MONTH || granularity == Granularity.DAY || granularity == Granularity.HOUR || granularity == Granularity.MINUTE) {
            c1.set(Calendar.MONTH, mo);
        }
        if (granularity == Granularity.DAY || granularity == Granularity.HOUR || granularity == Granularity.MINUTE) {
            c1.set(Calendar.DAY_OF_MONTH, d);
        }
        if (granularity == Granularity.HOUR || granularity == Granularity.MINUTE) {
            c1.set(Calendar.HOUR, h);
        }

        if (granularity == Granularity.MINUTE) {
            c1.set(Calendar.MINUTE, mi);
        }

        return c1.getTimeInMillis() / 1000;
    }

    public static long yearStartUtc(int year) {
        Calendar c = Calendar.getInstance();
        c.setTimeZone(TimeZone.getTimeZone("utc"));
        c.clear();
        c.set(Calendar.YEAR, year);
        return c.getTimeInMillis() / 1000;
    }

    public static long yearEndUtc(int year) {
        Calendar c = Calendar.getInstance();
        c.setTimeZone(TimeZone.getTimeZone("utc"));
        c.clear();
        c.set(Calendar.YEAR, year + 1);
        // Stepping back one millisecond from the start of the next year and then dividing by 1000
        // gives the last whole second of the year, one less than yearStartUtc(year + 1).
        c.add(Calendar.MILLISECOND, -1);
        return c.getTimeInMillis() / 1000;
    }

    public static long addMonthsFromNow(int months) {
        Calendar c = Calendar.getInstance();
        c.setTimeZone(TimeZone.getTimeZone("utc"));
        // Starts from the shifted local time from nowUtcSeconds. Calendar.add clamps the day of
        // month, so the 31st plus one month lands on the last day of a shorter month.
        c.setTimeInMillis(nowUtcSeconds() * 1000);
        c.add(Calendar.MONTH, months);
        return c.getTimeInMillis() / 1000;
    }

}
