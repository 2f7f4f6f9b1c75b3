/*
 * Represents one UTC day of step totals in the DayInterval table, keyed by the start of the day in
 * seconds. Static helpers look up a given day, today or a whole week. Depending on the method, a
 * missing day comes back as an unsaved zero-step object, as whatever StatsInterval.getNewInterval
 * returns, or as null.
 */
package com.melvetor.stepsapp.model;

import com.melvetor.stepsapp.StepsApp;

import app.util.DateUtil;

import java.util.Date;
import java.util.List;

import com.raizlabs.android.dbflow.sql.language.SQLite;

public class DayInterval extends StatsInterval {

    /**
     * Seconds in a day; timestamps here count seconds, which is why getDate multiplies by 1000.
     */
    public static final int DAY_INTERVAL = 86400;

    public Date getDate() {

        return new Date(timestamp * 1000);
    }

    public List<HourInterval> getHours() {
        // Requests 24 hourly slots starting at this day's start; hours with no data come back as
        // empty HourInterval objects rather than being left out.
        return BaseInterval.getIntervalsForClass(HourInterval.class, 24, timestamp, timestamp + DAY_INTERVAL);
    }

    @Override
    public Class<? extends BaseInterval> getClazz() {
        return DayInterval.class;
    }

    @Override
    public DateUtil.Granularity getUnit() {
        return DateUtil.Granularity.DAY;
    }

    @Override
    public int getInterval() {
        return DAY_INTERVAL;
    }

    public DayInterval(long timestamp, int steps) {
        super(timestamp, steps);
    }

    /**
     * Empty constructor needed by DbFlow
     */
    public DayInterval() {
        super(0, 0);
    }

    public static List<DayInterval> getCurrentWeek() {
        // When the app reports ready, the week comes from DisplayData instead of a direct query.
        boolean serviceReady = StepsApp.ready;
        if (serviceReady) {
            DisplayData data = new DisplayData(serviceReady);
            return data.getWeekData().getDayIntervals();
        } else {
            // The end bound is the start of tomorrow, so the seven filled slots run from six days
            // before today through today.
            long now = DateUtil.startOfTodayUtc() + DAY_INTERVAL;
            return getIntervalsForClass(DayInterval.class, 7, now - DAY_INTERVAL * 7, now);
        }
    }

    public static List<DayInterval> getPreviousWeek(long from) {
        return getIntervalsForClass(DayInterval.class, 7, from - DAY_INTERVAL * 7, from);
    }

    public static DayInterval getIntervalForUTCNormalizedDate(Date normalized) {
        long offset = DateUtil.truncateTo(DateUtil.Granularity.DAY, normalized.getTime());
        DayInterval interval = SQLite
                .select()
                .from(DayInterval.class)
                .where(DayInterval_Table.timestamp.equalTo(offset))
                .querySingle();
        // A missing row yields an unsaved DayInterval with zero steps, so this method does not
        // return null.
        if (interval == null) {
            interval = new DayInterval(offset, 0);
        }
        return interval;
    }

    public static DayInterval getIntervalOrCreateNew(long offset) {
        DayInterval interval = SQLite
                .select()
                .from(DayInterval.class)
                .where(DayInterval_Table.timestamp.equalTo(offset))
                .querySingle();
        if (interval == null) {
            return StatsInterval.getNewInterval(DayInterval.class, offset);
        }
        return interval;
    }

    public static DayInterval getToday() {
        long offset = DateUtil.truncateTo(DateUtil.Granularity.DAY, DateUtil.nowUtcSeconds() * 1000L);
        DayInterval interval = SQLite
                .select()
                .from(DayInterval.class)
                .where(DayInterval_Table.timestamp.equalTo(offset))
                .querySingle();
        if (interval == null) {
            interval = new DayInterval(offset, 0);
        }
        return interval;
    }

    /**
     * Unlike the other lookups, this returns null when no row has exactly this timestamp.
     */
    public static DayInterval getDayIntervalOrNull(long timestamp) {
        return SQLite
                .select()
                .from(DayInterval.class)
                .where(DayInterval_Table.timestamp.equalTo(timestamp))
                .querySingle();
    }
}
