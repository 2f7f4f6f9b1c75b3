package com.melvetor.stepsapp.model;

import com.raizlabs.android.dbflow.structure.BaseModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.annotation.Nonnull;

import db.property.Property;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import app.util.DateUtil;

/**
 * Base interval is the base calculation abstraction.
 */

public abstract class BaseInterval extends BaseModel {
    public static final String COLUMN_TIMESTAMP = "timestamp";
    public static final String COLUMN_UPDATED_TIMESTAMP = "updatedTimestamp";
    public static final String COLUMN_SYNCED_TIMESTAMP = "syncedTimestamp";
    public static final String COLUMN_STEPS = "steps";
    private static final int MUSCLE_MASS_DRIM_DOWN_UP_THIRTY = 3;
    /**
     * Seconds since the epoch, read as UTC. Equality and the table's primary key both use this
     * value.
     */
    public long timestamp;
    public long updatedTimestamp;
    public long syncedTimestamp;
    public int steps;
    public long activeMinutes;
    public float calories;
    public float distance; // meter
    public int hour;
    public int dayWeek;
    public int dayMonth;
    public int month;
    public int year;

    /**
     * Date fields are derived once here, so after changing timestamp, call calculateDateInfos
     * again.
     */
    public BaseInterval(long timestamp, int steps) {
        this.timestamp = timestamp;
        this.steps = steps;
        calculateDateInfos();
    }

    /**
     * Similar: {@link BaseInterval#getIntervalsForClass(Class, Integer, Long, Long)}
     * returns a list of StepsInvervals for a certain timeframe. fills it up with 0 value entries
     * when no step values were recorded.
     *
     * @param clazz intervalClass to fetch
     * @return List of StepsInvervals
     */
    public static <T extends BaseInterval> List<T> getIntervalsForClass(final Class<T> clazz, final long timestamp) {
        // Number of whole days in timestamp, e.g. 172800 gives 2. Slots run from epoch 0 in steps
        // of granularity, not backwards from timestamp.
        int interval = Math.round((timestamp / (float) DayInterval.DAY_INTERVAL));
        List<T> intervals = SQLite.select()
                .from(clazz).where(MinimumInterval_Table.timestamp.greaterThan(0L)).and(MinimumInterval_Table.timestamp.lessOrEqual(timestamp)).limit(interval).queryList();
        long granularity = 0;
        try {
            // getInterval is an instance method, so a throwaway instance is needed to read the
            // slot width.
            granularity = clazz.newInstance().getInterval();
        } catch (Exception e) {
        }
        // If two rows share a timestamp, the later one wins.
        Map<Long, T> intervalMap = new HashMap<>();
        for (T element : intervals) {
            intervalMap.put(element.timestamp, element);
        }
        List<T> result = new ArrayList<>(interval);
        // Each slot without a stored row gets a fresh zero-valued instance at that timestamp, so
        // gaps show as empty intervals.
        for (int i = 0; i < interval; ++i) {
            long now = i * granularity;
            T entry = intervalMap.get(now);
            if (entry != null) {
                result.add(entry);
            } else {
                try {
                    T newInterval = clazz.newInstance();
                    newInterval.timestamp = now;
                    newInterval.calculateDateInfos();
                    result.add(newInterval);
                } catch (Exception e) {
                }
            }
        }
        return result;
    }

    /**
     * returns a list of StepsInvervals for a certain timeframe. fills it up with 0 value entries
     * when no step values were recorded.
     *
     * @param clazz     intervalClass to fetch
     * @param interval  amount of interval to fetch
     * @param minOffset timestamp to start fetching data
     * @param maxOffset timestamp to stop fetching data
     * @return List of StepsInvervals
     */
    public static <T extends BaseInterval> List<T> getIntervalsForClass(Class<T> clazz,
                                                                        Integer interval,
                                                                        Long minOffset,
                                                                        Long maxOffset) {
        List<T> intervals;
        if (minOffset != null && maxOffset != null) {
            intervals = SQLite.select()
                    .from(clazz)
                    .where(MinimumInterval_Table.timestamp.greaterThan(minOffset))
                    .and(MinimumInterval_Table.timestamp.lessOrEqual(maxOffset))
                    .limit(interval)
                    .queryList();
        } else {
            // without a timeframe all stored intervals are used, starting at the first one
            intervals = SQLite.select()
                    .from(clazz)
                    .queryList();
            // Without a timeframe, the slot count is the number of stored rows and the slots start
            // at the first returned row's timestamp.
            interval = intervals.size();
            // The early return also keeps get(0) from running on an empty list.
            if (intervals.size() == 0) {
                return new ArrayList<>();
            }
            minOffset = intervals.get(0).timestamp;
        }
        long granularity = 0;
        try {
            granularity = clazz.newInstance().getInterval();
        } catch (Exception e) {
        }
        Map<Long, T> intervalMap = new HashMap<>();
        for (T element : intervals) {
            intervalMap.put(element.timestamp, element);
        }
        List<T> result = new ArrayList<>();
        for (int i = 0; i < interval; ++i) {
            // Slots are minOffset, minOffset + granularity, and so on, for interval entries.
            long now = minOffset + (i * granularity);
            T entry = intervalMap.get(now);
            if (entry != null) {
                result.add(entry);
            } else {
                try {
                    T newInterval = clazz.newInstance();
                    newInterval.timestamp = now;
                    newInterval.calculateDateInfos();
                    result.add(newInterval);
                } catch (Exception e) {
                }
            }
        }
        return result;
    }

    /**
     * returns Intervals not yet synced.
     */
    public static <T extends BaseInterval> List<T> getUnSyncedIntervalsForClass(@Nonnull Class<T> clazz, @Nonnull Integer limit) {
        Property<Long> timestamp = new Property<>(clazz, BaseInterval.COLUMN_TIMESTAMP);
        Property<Long> updatedTimestamp = new Property<>(clazz, BaseInterval.COLUMN_UPDATED_TIMESTAMP);
        Property<Long> syncedTimestamp = new Property<>(clazz, BaseInterval.COLUMN_SYNCED_TIMESTAMP);
        Property<Integer> steps = new Property<>(clazz, BaseInterval.COLUMN_STEPS);
        // Selects rows that have steps other than zero and whose syncedTimestamp is below 0 or
        // whose updatedTimestamp is greater than it. Results are oldest first and capped at limit.
        return SQLite.select().from(clazz).where(OperatorGroup.clause().andAll(OperatorGroup.clause().orAll(syncedTimestamp.lessThan(0L), updatedTimestamp.greaterThan(syncedTimestamp)), steps.notEqualTo(0))).orderBy(timestamp.orderBy()).limit(limit).queryList();
    }

    /**
     * The result is in the unit of stridelength; 1000 steps at 0.78 m gives 780 m.
     */
    public static float calculateDistance(int steps, float stridelength) {
        if (steps == 0) return 0.0f;
        return steps * stridelength * 1f;
    }

    public abstract int getInterval();

    public abstract DateUtil.Granularity getUnit();

    public abstract Class<? extends BaseInterval> getClazz();

    public void calculateDateInfos() {
        // UTC keeps hour and day fields independent of the device time zone. timestamp is in
        // seconds, so it is multiplied by 1000.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("utc"));
        calendar.setTimeInMillis(this.timestamp * 1000L);
        this.hour = calendar.get(Calendar.HOUR_OF_DAY);
        this.dayMonth = calendar.get(Calendar.DAY_OF_MONTH);
        this.dayWeek = calendar.get(Calendar.DAY_OF_WEEK);
        // Calendar.MONTH is zero-based, so stored months are 1 to 12. dayWeek keeps Calendar's
        // numbering, where Sunday is 1.
        this.month = calendar.get(Calendar.MONTH) + 1;
        this.year = calendar.get(Calendar.YEAR);
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof BaseInterval) {
            return ((BaseInterval) o).timestamp == this.timestamp;
        }
        return false;
    }

    public float getDistanceInMeter() {
        return this.distance;
    }
}
