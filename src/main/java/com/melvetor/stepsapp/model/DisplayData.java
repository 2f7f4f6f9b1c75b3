/*
 * Holds the step data a screen shows: a WeekData of seven DayInterval entries with one selected
 * day, and a MonthData over a list of MonthInterval entries with a selected month index. The inner
 * classes are non-static, so each needs an enclosing DisplayData instance. WeekData moves its
 * selection by finding the selected DayData's interval in its list and wrapping a neighbour in a
 * new DayData, which loads that day's hours. MonthData keeps a plain integer index instead, and
 * its select methods don't check bounds, so callers should ask canSelectOneMonthEarlier or
 * canSelectOneMonthLater first.
 */
package com.melvetor.stepsapp.model;

import com.melvetor.stepsapp.StepsApp;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DisplayData {
	private WeekData mWeekData;
	private MonthData mMonthData;

	/**
	 * With the flag set, the week is filled with fixed sample days; otherwise it comes from
	 * DayInterval.getCurrentWeek(). Month data always comes from the last year's month stats.
	 */
	public DisplayData(boolean ourGlobalFlagForDummydata) {
		this.mWeekData = new WeekData(ourGlobalFlagForDummydata);

		List<MonthInterval> months = MonthInterval.getMonthStatsOfLastYear();
		if (mMonthData == null) {
			mMonthData = new MonthData(months);
		}
	}

	public MonthData getMonthData() {
		return mMonthData;
	}

	public WeekData getWeekData() {
		return mWeekData;
	}

	/**
	 * Rebuilds the week with StepsApp.ready as the sample-data flag, so the selected day goes back
	 * to index 6 and any earlier selection is lost.
	 */
	public void reloadWeeklyData() {
		mWeekData = new WeekData(StepsApp.ready);
	}

	public void setMonthData(List<MonthInterval> monthIntervalList) {
		mMonthData = new MonthData(monthIntervalList);
	}

	/**
	 * Builds only the week; mMonthData stays null here, so getMonthData returns null until
	 * setMonthData is called.
	 */
	public DisplayData(List<DayInterval> dayIntervalList) {
		mWeekData = new WeekData(dayIntervalList);
	}

	/**
	 * Display data for a specific week, selected date and hours
	 */
	public class WeekData {
		private List<DayInterval> mDayIntervals;
		private DayData mCurrentDay;
		/**
		 * Updated only by setSelectedDayIndex; selectOneDayEarlier and selectOneDayLater move the
		 * selection without changing it, so it can differ from getCurrentDayIndex.
		 */
		public int index = 6;

		public WeekData() {
			final List<DayInterval> currentWeek = DayInterval.getCurrentWeek();
			setSelectedDayInterval(currentWeek.get(6));
			mDayIntervals = currentWeek;
		}

		/**
		 * The list must hold at least seven entries, since entry 6 becomes the selected day; a
		 * shorter list throws IndexOutOfBoundsException.
		 */
		public WeekData(List<DayInterval> list) {
			setSelectedDayInterval(list.get(6));
			mDayIntervals = list;
		}

		public WeekData(boolean ourGlobalFlagForDummydata) {
			if (ourGlobalFlagForDummydata) {
				List<DayInterval> sixDayData = new ArrayList<>();
				final DayInterval dayInterval = new DayInterval();
				dayInterval.steps = 6500;
				dayInterval.distance = 5341f;
				dayInterval.activeMinutes = 151;
				dayInterval.calories = 303f;
				dayInterval.timestamp = new Date().getTime();
				// Sample entries are ordered newest first: index 0 is now, and each later index is
				// one more day (86400000 ms) back, so index 6 is six days ago.
				sixDayData.add(0, dayInterval);

				//interval=1 day before
				final DayInterval dayInterval1 = new DayInterval();
				dayInterval1.steps = 2550;
				dayInterval1.distance = 2095f;
				dayInterval1.activeMinutes = 3511;
				dayInterval1.calories = 303f;
				dayInterval1.timestamp = new Date().getTime() - 86400000l;

				sixDayData.add(1, dayInterval1);

				//interval=2 days before
				final DayInterval dayInterval2 = new DayInterval();
				dayInterval2.steps = 9999;
				dayInterval2.distance = 8216f;
				dayInterval2.activeMinutes = 1442;
				dayInterval2.calories = 303f;
				dayInterval2.timestamp = new Date().getTime() - 86400000l * 2;
				sixDayData.add(2, dayInterval2);

				//interval=3 days before
				final DayInterval dayInterval3 = new DayInterval();
				dayInterval3.steps = 5130;
				dayInterval3.distance = 4300f;
				dayInterval3.activeMinutes = 5768;
				dayInterval3.calories = 303f;
				dayInterval3.timestamp = new Date().getTime() - 86400000l * 3;
				sixDayData.add(3, dayInterval3);

				//interval=4 days before
				final DayInterval dayInterval4 = new DayInterval();
				dayInterval4.steps = 8000;
				dayInterval4.distance = 6574f;
				dayInterval4.activeMinutes = 2884;
				dayInterval4.calories = 303f;
				dayInterval4.timestamp = new Date().getTime() - 86400000l * 4;
				sixDayData.add(4, dayInterval4);

				//interval=5 days before
				final DayInterval dayInterval5 = new DayInterval();
				dayInterval5.steps = 7000;
				dayInterval5.distance = 5752f;
				dayInterval5.activeMinutes = 5100;
				dayInterval5.calories = 303f;
				dayInterval5.timestamp = new Date().getTime() - 86400000l * 5;
				sixDayData.add(5, dayInterval5);

				//interval=6 days before
				final Calendar cal = Calendar.getInstance();
				cal.set(Calendar.HOUR_OF_DAY, 0);
				cal.set(Calendar.MINUTE, 0);
				cal.set(Calendar.SECOND, 0);
				cal.set(Calendar.MILLISECOND, 0);
				final DayInterval dayInterval6 = new DayInterval();
				dayInterval6.steps = 9592;
				dayInterval6.distance = 12000f;
				dayInterval6.activeMinutes = 151;
				dayInterval6.calories = 303f;
				dayInterval6.timestamp = new Date().getTime() - 86400000l * 6;
				sixDayData.add(6, dayInterval6);

				// Selects index 6, which in this sample list is the oldest day.
				setSelectedDayInterval(sixDayData.get(6));
				mDayIntervals = sixDayData;
			} else {
				final List<DayInterval> currentWeek = DayInterval.getCurrentWeek();
				setSelectedDayInterval(currentWeek.get(6));
				mDayIntervals = currentWeek;
			}
		}

		public boolean canSelectOneDayEarlier() {
			return getCurrentDayIndex() > 0;
		}

		public boolean canSelectOneDayLater() {
			// Assumes seven days, so the last valid index is 6 whatever the list size.
			return getCurrentDayIndex() < 6;
		}

		public int getAverageStepCount() {
			int sum = 0;
			int count = 0;
			for (DayInterval interval : mDayIntervals) {
				sum += interval.steps;
				count++;
			}

			// Integer division truncates: the seven sample days sum to 48771 steps, giving 6967.
			// An empty list returns 0 instead of dividing by zero.
			if (count > 0) {
				return sum / count;
			} else {
				return 0;
			}
		}

		public int getCurrentDayIndex() {
			// Finds the selected interval through indexOf, which uses DayInterval equality; it
			// returns -1 if the interval is absent, and canSelectOneDayEarlier is then false.
			return mDayIntervals.indexOf(mCurrentDay.getDayInterval());
		}

		/**
		 * Returns a fresh DayData for the neighbour without changing the selection, or null at the
		 * last index.
		 */
		public DayData getDayAfterSelectedDay() {
			if (canSelectOneDayLater()) {
				final int current = getCurrentDayIndex();
				DayInterval interval = mDayIntervals.get(current + 1);
				return new DayData(interval);
			}
			return null;
		}

		public DayData getDayBeforeSelectedDay() {
			if (canSelectOneDayEarlier()) {
				final int current = getCurrentDayIndex();
				DayInterval interval = mDayIntervals.get(current - 1);
				return new DayData(interval);
			}
			return null;
		}

		public List<DayInterval> getDayIntervals() {
			return mDayIntervals;
		}

		public DayData getSelectedDay() {
			return mCurrentDay;
		}

		/**
		 * No bound check: at index 0 this throws IndexOutOfBoundsException, so check
		 * canSelectOneDayEarlier first; the same holds for selectOneDayLater at index 6.
		 */
		public void selectOneDayEarlier() {
			final int current = getCurrentDayIndex();
			setSelectedDayInterval(mDayIntervals.get(current - 1));
		}

		public void selectOneDayLater() {
			final int current = getCurrentDayIndex();
			setSelectedDayInterval(mDayIntervals.get(current + 1));
		}

		public void setSelectedDayIndex(int index) {
			// An out-of-range index throws from get before index is assigned; the exception is
			// swallowed, so both index and the selected day stay unchanged.
			try {
				final DayInterval interval = mDayIntervals.get(index);
				this.index = index;
				setSelectedDayInterval(interval);
			} catch (Exception ignored) {
			}
		}

		void setSelectedDayInterval(DayInterval dayInterval) {
			mCurrentDay = new DayData(dayInterval);
		}
	}

	/**
	 * Displaydata that handles a single day and all its hours
	 */
	public class DayData {
		private DayInterval mDayInterval;
		private List<HourInterval> mHourIntervals;

		/**
		 * Hour intervals are fetched once here; later changes to the day's hours are not seen
		 * until a new DayData is built.
		 */
		public DayData(DayInterval dayInterval) {
			mDayInterval = dayInterval;
			mHourIntervals = mDayInterval.getHours();
		}

		public DayInterval getDayInterval() {
			return mDayInterval;
		}

		public List<HourInterval> getHourIntervals() {
			return mHourIntervals;
		}
	}

	/**
	 * Handles display data for a list of months
	 */
	public class MonthData {
		private List<MonthInterval> mMonthIntervals;
		private int mCurrentMonthIndex;

		public MonthData(List<MonthInterval> monthIntervals) {
			mMonthIntervals = monthIntervals;
			// Starts on the last month in the list; an empty list gives -1, and
			// getSelectedMonthInterval would then throw.
			mCurrentMonthIndex = monthIntervals.size() - 1;
		}

		public boolean canSelectOneMonthEarlier() {
			return getSelectedMonthIndex() > 0;
		}

		public boolean canSelectOneMonthLater() {
			return getSelectedMonthIndex() < mMonthIntervals.size() - 1;
		}

		public int getAverageStepCount() {
			int sum = 0;
			int count = 0;
			for (MonthInterval interval : mMonthIntervals) {
				sum += interval.steps;
				count++;
			}

			return count > 0 ? sum / count : 0;
		}

		public MonthInterval getMonthAfterSelectedMonth() {
			if (canSelectOneMonthLater()) {
				final int current = getSelectedMonthIndex();
				return mMonthIntervals.get(current + 1);
			}
			return null;
		}

		public MonthInterval getMonthBeforeSelectedMonth() {
			if (canSelectOneMonthEarlier()) {
				final int current = getSelectedMonthIndex();
				return mMonthIntervals.get(current - 1);
			}
			return null;
		}

		public List<MonthInterval> getMonthIntervals() {
			return mMonthIntervals;
		}

		public int getSelectedMonthIndex() {
			return mCurrentMonthIndex;
		}

		public MonthInterval getSelectedMonthInterval() {
			return mMonthIntervals.get(getSelectedMonthIndex());
		}

		/**
		 * Neither this nor selectOneMonthLater or setSelectedMonthIndex checks range; an index
		 * outside the list makes getSelectedMonthInterval throw.
		 */
		public void selectOneMonthEarlier() {
			mCurrentMonthIndex--;
		}

		public void selectOneMonthLater() {
			mCurrentMonthIndex++;
		}

		public void setSelectedMonthIndex(int index) {
			mCurrentMonthIndex = index;
		}
	}
}
