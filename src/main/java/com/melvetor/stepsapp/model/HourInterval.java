/*
 * Represents one hour of step statistics stored in the HourInterval table, with timestamps in
 * seconds. Static helpers read, fetch-or-create and delete rows by timestamp, and the
 * affected-period getters convert to milliseconds before truncating to day, month or year through
 * DateUtil.
 */
package com.melvetor.stepsapp.model;

import app.util.DateUtil;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import java.util.List;

public class HourInterval extends StatsInterval {

	public static final int HOUR_INTERVAL = 3600; // 1h

	public HourInterval() {
		super(0L, 0);
	}

	public HourInterval(long timestamp, int steps) {
		super(timestamp, steps);
	}

	/**
	 * Returns only hours with steps above zero, oldest first.
	 */
	public static List<HourInterval> getAllHours() {
		final List<HourInterval> hourIntervals = SQLite.select().from(HourInterval.class)
				.where(HourInterval_Table.steps.greaterThan(0))
				.orderBy(HourInterval_Table.timestamp, true)
				.queryList();
		return hourIntervals;
	}

	/**
	 * Looks up an exact timestamp match; with no match it delegates to
	 * StatsInterval.getNewInterval.
	 */
	public static HourInterval getIntervalOrCreateNew(long timestamp) {
		final HourInterval interval = SQLite.select().from(HourInterval.class)
				.where(HourInterval_Table.timestamp.equalTo(timestamp))
				.querySingle();
		if (interval != null) return interval;
		else return StatsInterval.getNewInterval(HourInterval.class, timestamp);
	}

	/**
	 * Deletes the half-open range lower <= timestamp < higher, so a row at exactly higher is kept.
	 */
	public static void removeHoursBetween(long lower, long higher) {
		SQLite.delete().from(HourInterval.class)
				.where(OperatorGroup.clause(HourInterval_Table.timestamp.greaterOrEqual(lower)).and(HourInterval_Table.timestamp.lessThan(higher)))
				.execute();
	}

	public long getAffectedDayTimestamp() {
		// The timestamp is in seconds and is scaled to milliseconds first; for example 3600
		// becomes 3600000 before truncation.
		return DateUtil.truncateTo(DateUtil.Granularity.DAY, timestamp * 1000L);
	}

	public long getAffectedMonthTimestamp() {
		return DateUtil.truncateTo(DateUtil.Granularity.MONTH, timestamp * 1000L);
	}

	public long getAffectedYearTimestamp() {
		return DateUtil.truncateTo(DateUtil.Granularity.YEAR, timestamp * 1000L);
	}

	@Override
	public Class<? extends BaseInterval> getClazz() {
		return HourInterval.class;
	}

	@Override
	public DateUtil.Granularity getUnit() {
		return DateUtil.Granularity.HOUR;
	}

	@Override
	public int getInterval() {
		return HOUR_INTERVAL;
	}
}
