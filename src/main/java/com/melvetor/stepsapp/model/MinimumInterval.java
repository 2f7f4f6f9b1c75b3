/*
 * Represents one minute of step statistics, stored with timestamps in seconds and reported to
 * shared code as a MINUTE unit of 60 seconds. getIntervalOrCreateNew returns the stored row for an
 * exact timestamp or, with no match, a new one from StatsInterval.getNewInterval.
 */
package com.melvetor.stepsapp.model;

import app.util.DateUtil;
import com.raizlabs.android.dbflow.sql.language.SQLite;

public class MinimumInterval extends StatsInterval {

	/**
	 * Length of one interval in seconds, returned by getInterval.
	 */
	public static final int MIN_TIME_INTERVAL = 60;
	public long totalStepsSinceReboot;

	/**
	 * utility class to store step-data.
	 *
	 * @param timestamp === timestamp secs
	 * @param steps     === steps
	 */
	public MinimumInterval(final long timestamp, final int steps) {
		super(timestamp, steps);
	}

	public MinimumInterval() {
		super(0L, 0);
	}

	public static MinimumInterval getIntervalOrCreateNew(final long timestamp) {
		final MinimumInterval interval = SQLite.select().from(MinimumInterval.class)
				.where(MinimumInterval_Table.timestamp.equalTo(timestamp))
				.querySingle();

		if (interval != null) return interval;
		else return StatsInterval.getNewInterval(MinimumInterval.class, timestamp);
	}

	@Override
	public Class<? extends BaseInterval> getClazz() {
		return MinimumInterval.class;
	}

	@Override
	public DateUtil.Granularity getUnit() {
		return DateUtil.Granularity.MINUTE;
	}

	@Override
	public int getInterval() {
		return MIN_TIME_INTERVAL;
	}
}
