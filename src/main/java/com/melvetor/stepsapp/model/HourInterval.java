package com.melvetor.stepsapp.model;

import app.util.DateUtil;
import y2.k_2;
import y2.m_2;

import java.util.List;

public class HourInterval extends StatsInterval {

	/**
	 * Length in seconds, matching the HOUR unit.
	 */
	public static final int HOUR_INTERVAL = 3600; // 1h

	public HourInterval() {
		super(0L, 0);
	}

	public HourInterval(long timestamp, int steps) {
		super(timestamp, steps);
	}

	public static List<HourInterval> getAllHours() {
		final List<HourInterval> hourIntervals = m_2.b().b(HourInterval.class)
				.w(HourInterval_Table.steps.l(0))
				.w(HourInterval_Table.timestamp, true)
				.r();
		return hourIntervals;
	}

	/**
	 * Returns the stored row with exactly this timestamp, or else a new interval from
	 * StatsInterval.getNewInterval.
	 */
	public static HourInterval getIntervalOrCreateNew(long timestamp) {
		final HourInterval interval = (HourInterval) m_2.b().b(HourInterval.class)
				.w(HourInterval_Table.timestamp.g(timestamp))
				.s();
		if (interval != null) return interval;
		else return StatsInterval.getNewInterval(HourInterval.class, timestamp);
	}

	public static void removeHoursBetween(long lower, long higher) {
		m_2.a().b(HourInterval.class)
				.w(k_2.q(HourInterval_Table.timestamp.m(lower)).n(HourInterval_Table.timestamp.o(higher)))
				.i();
	}

	/**
	 * timestamp is in seconds and is turned into milliseconds before truncating, e.g. 3600 s
	 * becomes 3,600,000 ms.
	 */
	public long getAffectedDayTimestamp() {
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
