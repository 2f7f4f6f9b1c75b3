/*
 * Represents one calendar month of step statistics on top of StatsInterval's totals, stored
 * through DBFlow with `month` held 1-based and `timestamp` in seconds. Static helpers read months
 * from the database by exact timestamp, by month and year, or as a twelve-month window in which
 * months without a row are padded with unsaved intervals and the result is sorted by timestamp.
 * The per-day averages divide the month's totals by getDaysInMonth. Every call to getDaysInMonth
 * recomputes it from the install date in preferences, a day-interval query and the current local
 * date. Month names are formatted in UTC, matching the UTC month starts used for the padded
 * intervals.
 */
package com.melvetor.stepsapp.model;

import com.melvetor.stepsapp.StepsApp;

import app.util.DateUtil;

import app.prefs.PreferenceKeys;

import java.util.TimeZone;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import com.raizlabs.android.dbflow.sql.language.Method;
import com.raizlabs.android.dbflow.sql.language.SQLite;

public class MonthInterval extends StatsInterval {
    /**
     * Value pair used as a list element; equals compares year and month, so ArrayList.remove in
     * getMonthStatsForYear can drop a month by value rather than by identity.
     */
    private static class YearMonthTuple {
        int year;
        int month;

        YearMonthTuple(int year, int month) {
            this.year = year;
            this.month = month;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof YearMonthTuple) {
                YearMonthTuple that = (YearMonthTuple) obj;
                return this.year == that.year && this.month == that.month;
            }
            return false;
        }
    }

    public MonthInterval() {
        super(0L, 0);
    }

    public MonthInterval(long timestamp) {
        super(timestamp, 0);
    }

    /**
     * Every stored month row, in whatever order the query yields.
     */
    public static List<MonthInterval> getAllMonths() {
        return SQLite.select()
                .from(MonthInterval.class)
                .queryList();
    }

    private int getDaysInMonth() {
        long installDate = PreferenceKeys.premiumStore().getFirstInstallDate(StepsApp.getInstance().getApplicationContext());

        // Earliest day interval up to the reference date
        BaseInterval firstDay = SQLite.select(DayInterval_Table.steps, DayInterval_Table.timestamp)
                .from(DayInterval.class)
                .where(DayInterval_Table.timestamp.lessOrEqual(installDate))
                .orderBy(DayInterval_Table.timestamp, true)
                .limit(1)
                .querySingle();

        // When no day interval is found, the install date (in milliseconds) stands in for the first
        // logged day.
        long firstLoggedDay = firstDay != null ? firstDay.timestamp : installDate / 1000;
        // firstLoggedDay is in seconds, hence the *1000; this calendar and calendarNow both use
        // the device's default time zone.
        Calendar firstLoggedDayCalendar = Calendar.getInstance();
        firstLoggedDayCalendar.setTimeInMillis(firstLoggedDay * 1000);

        // Today's month and day of month
        Calendar calendarNow = Calendar.getInstance();
        calendarNow.setTime(new Date());
        int monthNow = calendarNow.get(Calendar.MONTH);
        int dayOfMonthNow = calendarNow.get(Calendar.DAY_OF_MONTH);

        int daysBefore = 0;

        // daysBefore counts the days of the current month before the first logged day, and is set
        // only when that day falls in the current month and year; a first log on the 5th gives 4.
        if (firstLoggedDayCalendar.get(Calendar.MONTH) == monthNow
                && firstLoggedDayCalendar.get(Calendar.YEAR) == calendarNow.get(Calendar.YEAR)) {
            daysBefore = firstLoggedDayCalendar.get(Calendar.DAY_OF_MONTH) - 1;
        }

        // month is 1-based while GregorianCalendar months are 0-based; getActualMaximum then gives
        // the month's length, 28 to 31.
        GregorianCalendar tempCalendar = new GregorianCalendar(year, month - 1, 1);
        int daysInMonth = tempCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);

        //in case it is the current month, use today's day of month
        if (monthNow == month - 1 && calendarNow.get(Calendar.YEAR) == year) {
            daysInMonth = dayOfMonthNow;
        }

        // For the current month, with today the 20th and a first log on the 5th, this gives 20 - 4
        // = 16 days.
        daysInMonth -= daysBefore;

        // Clamped to at least 1, so the average getters never divide by zero.
        return (daysInMonth < 1) ? 1 : daysInMonth;
    }

    public static MonthInterval getIntervalOrCreateNew(long timestamp) {
        // Matches only the exact stored timestamp, not any instant within the month.
        MonthInterval interval = SQLite.select().from(MonthInterval.class)
                .where(MonthInterval_Table.timestamp.equalTo(timestamp))
                .querySingle();
        if (interval != null) {
            return interval;
        } else {
            return StatsInterval.getNewInterval(MonthInterval.class, timestamp);
        }
    }

    public static MonthInterval getMonthInterval(int month, int year) {
        // If several rows share this month and year, only the first the query returns is used; no
        // ordering is applied.
        List<MonthInterval> intervalList = SQLite.select()
                .from(MonthInterval.class)
                .where(MonthInterval_Table.month.equalTo(month))
                .and(MonthInterval_Table.year.equalTo(year))
                .queryList();

        // When the query finds nothing, an unsaved interval is built from the current UTC instant
        // moved to the given year and month. Day (capped at the month's last day) and time of day
        // stay as they are now.
        if (intervalList.size() == 0) {
            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("utc"));
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            // Day 1 is set before the year and month change so that moving from a 31st into a
            // shorter month cannot roll the date into the following month before the cap below.
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month - 1);
            calendar.set(Calendar.DAY_OF_MONTH, Math.min(day, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
            // The new interval only goes into the returned list; it is not saved here.
            MonthInterval interval = new MonthInterval(calendar.getTimeInMillis() / 1000);
            intervalList.add(interval);
        }

        return intervalList.get(0);
    }

    public static List<MonthInterval> getMonthStatsForYear(int year) {
        // The timestamp from DateUtil becomes the reference for the window builder below, which
        // covers the twelve months ending at the reference's month.
        long timestamp = DateUtil.yearEndUtc(year);
        return getMonthStatsForYear(timestamp);
    }

    public static List<MonthInterval> getMonthStatsOfLastYear() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone("utc"));
        long timestampNow = calendar.getTimeInMillis();
        // The current instant, truncated by DateUtil to month granularity, is the reference for
        // the twelve-month window.
        long timestamp = DateUtil.truncateTo(DateUtil.Granularity.MONTH, timestampNow);
        return getMonthStatsForYear(timestamp);
    }

    private static List<MonthInterval> getMonthStatsForYear(long refTimestamp) {
        //Work in utc, starting one year before the reference timestamp
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone("utc"));
        // refTimestamp is read as seconds.
        calendar.setTimeInMillis(refTimestamp * 1000);
        calendar.add(Calendar.YEAR, -1);
        // Exclusive lower bound of the query window, one year before the reference.
        long dayTimestampOfPreviousMonth = calendar.getTimeInMillis() / 1000;
        List<YearMonthTuple> monthIntervalFilled = new ArrayList<>();

        // Each pass adds a month before reading it, so the tuples run from the month after the
        // lower bound through the reference month; a reference in month 3 of year Y gives month 4
        // of Y-1 through month 3 of Y.
        for (int i = 0; i < 12; i++) {
            calendar.add(Calendar.MONTH, 1);
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH) + 1;
            monthIntervalFilled.add(new YearMonthTuple(year, month)); //Calendar months are zero-based
        }

        List<Object> properties = new ArrayList<>();
        properties.add(Method.of(DayInterval_Table.year));
        properties.add(Method.of(DayInterval_Table.month));

        // Stored months with timestamps after the lower bound and up to the reference, oldest
        // first.
        List<MonthInterval> monthIntervals = SQLite.select()
                .from(MonthInterval.class)
                .where(MonthInterval_Table.timestamp.greaterThan(dayTimestampOfPreviousMonth))
                .and(MonthInterval_Table.timestamp.lessOrEqual(refTimestamp))
                .orderBy(MonthInterval_Table.timestamp, true)
                .queryList();

        if (monthIntervals == null) {
            monthIntervals = new ArrayList<>();
        }

        // Leaves in monthIntervalFilled only the months with no stored row; each remove call drops
        // at most one matching tuple.
        for (MonthInterval monthInterval : monthIntervals) {
            monthIntervalFilled.remove(new YearMonthTuple(monthInterval.year, monthInterval.month));
        }

        // clear resets every field but keeps the UTC zone, so each padded interval below falls at
        // midnight UTC on day 1 of its month.
        calendar.clear();

        for (YearMonthTuple yearMonth : monthIntervalFilled) {
            calendar.set(Calendar.YEAR, yearMonth.year);
            calendar.set(Calendar.MONTH, yearMonth.month - 1); //Calendar months are zero-based
            MonthInterval monthInterval = new MonthInterval(calendar.getTimeInMillis() / 1000);
            // Padded intervals are appended unsaved; the sort below merges them with the stored
            // rows.
            monthIntervals.add(monthInterval);
        }

        // Sorting by timestamp puts stored and padded months back in chronological order, oldest
        // first.
        Collections.sort(monthIntervals, new Comparator<MonthInterval>() {
            @Override
            public int compare(MonthInterval o1, MonthInterval o2) {
                return Long.valueOf(o1.timestamp).compareTo(Long.valueOf(o2.timestamp));
            }
        });

        return monthIntervals;
    }

    public Float getCaloriesAverage() {
        // The day count comes from getDaysInMonth, which runs a database query and a preferences
        // read on every call.
        return this.calories / getDaysInMonth();
    }

    @Override
    public Class<? extends BaseInterval> getClazz() {
        return MonthInterval.class;
    }

    @Override
    public int getInterval() {
        return 0;
    }

    public Date getDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone("utc"));
        // timestamp is in seconds; the resulting Date is the same instant whichever zone is set.
        calendar.setTimeInMillis(timestamp * 1000);
        return calendar.getTime();
    }

    public Float getDistanceAverage() {
        return this.distance / getDaysInMonth();
    }

    public Float getDurationAverage() {
        // activeMinutes * 60 turns minutes into seconds before the division by the day count; the
        // float cast applies to the quotient, not the operands.
        return (float) (this.activeMinutes * 60 / getDaysInMonth());
    }

    public Float getDurationAverageInMunutes() {
        // The same per-day average, left in minutes without the *60 factor.
        return (float) (this.activeMinutes / getDaysInMonth());
    }

    public String getMonthName() {
        // LLLL is the standalone full month name in the device locale; formatting in UTC keeps the
        // month aligned with timestamps built at UTC month starts.
        SimpleDateFormat format = new SimpleDateFormat("LLLL", Locale.getDefault());
        format.setTimeZone(TimeZone.getTimeZone("utc"));
        return format.format(getDate());
    }

    public String getMonthNameShort() {
        // Abbreviated standalone month name followed by the four-digit year, also in UTC.
        SimpleDateFormat format = new SimpleDateFormat("LLL yyyy", Locale.getDefault());
        format.setTimeZone(TimeZone.getTimeZone("utc"));
        return format.format(getDate());
    }

    public Float getStepsAverage() {
        // The cast to float applies after the division, not to its operands.
        return (float) (this.steps / getDaysInMonth());
    }

    @Override
    public DateUtil.Granularity getUnit() {
        return DateUtil.Granularity.MONTH;
    }

    @Override
    public String toString() {
        return "MonthInterval{" +
                "month=" + month +
                ", year=" + year +
                ", steps=" + steps +
                ", distance=" + distance +
                ", calories=" + calories +
                ", activeMinutes=" + activeMinutes +
                '}';
    }
}
