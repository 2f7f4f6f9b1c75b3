/*
 * Supplies a fixed six-by-seven month grid of DayInterval cells to an adapter-backed view.
 * buildDays fills a 42-slot array for the month containing date and leaves slots outside that
 * month null. getView binds each slot to a CalendarDayView. The constructor and setDate both
 * rebuild the grid, so setDate is how the shown month changes. Tapping a cell toggles
 * selectedInterval and reports the result to the CalendarViewCallback, and notifyDataSetChanged
 * rebinds every cell so the selection mark moves.
 */
package com.melvetor.stepsapp.view.calendar;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.melvetor.stepsapp.StepsApp;
import com.melvetor.stepsapp.model.DayInterval;

import app.util.DateUtil;
import widget.CalendarDayView;

import java.util.TimeZone;

import java.util.Calendar;
import java.util.Date;

public class CalendarAdapter extends BaseAdapter {

    /**
     * Holds 42 slots once built; a slot is null when its cell falls outside the month, so getItem
     * and getView must handle null.
     */
    private DayInterval[] intervals;
    private int width = 0;
    private DayInterval selectedInterval = null;
    private boolean demoMode = false;
    private boolean sundayFirst;

    private Date date;

    private CalendarView.CalendarViewCallback callback;

    private Context context;

    CalendarAdapter(Context context) {
        this.context = context;
        // The current UTC time in seconds is scaled to milliseconds and truncated to the start of
        // its day, so the first grid shows the current month.
        long truncated = DateUtil.truncateTo(DateUtil.Granularity.DAY, DateUtil.nowUtcSeconds() * 1000L);

        date = new Date(truncated);

        buildDays();
    }

    private void buildDays() {
        intervals = new DayInterval[42];

        // Calendar.SUNDAY is 1, so this is true when the default locale starts weeks on Sunday;
        // the flag changes the cell each day lands in.
        if (Calendar.getInstance().getFirstDayOfWeek() == 1) {
            sundayFirst = true;
        }

        // Works in UTC so day boundaries match the UTC-normalized dates handed to DayInterval.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("utc"));
        calendar.setTime(date);

        int todayDayNum = calendar.get(Calendar.DAY_OF_MONTH);
        int month = calendar.get(Calendar.MONTH);

        // go back to the first day of the month
        int daysBack = -todayDayNum + 1;
        calendar.add(Calendar.DAY_OF_YEAR, daysBack);

        // go back to the start of the week
        int firstDayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        // DAY_OF_WEEK counts Sunday as 1, so stepping back firstDayOfWeek - 2 days lands on the
        // Monday of that week; for a month starting on Wednesday (4) that is 2 days back.
        daysBack = -firstDayOfWeek + 1;
        daysBack += 1;
        boolean offset = firstDayOfWeek == 1;

        // The formula above would give +1 here, so the grid instead starts on the Monday six days
        // earlier and the whole previous week fills the first row.
        if (offset) { // month starts on a sunday
            daysBack = -6;
        }
        calendar.add(Calendar.DAY_OF_YEAR, daysBack);

        int index = 0;
        for (int row = 0; row < 6; row++) {
            for (int i = 0; i < 7; i++) {
                int itemRow = calendar.get(Calendar.MONTH);
                DayInterval interval = null;
                if (itemRow == month) {
                    interval = DayInterval.getIntervalForUTCNormalizedDate(calendar.getTime());
                }
                // Days are walked from Monday. In Sunday-first locales each day moves one cell
                // right, so Monday sits in column 1, and when the month starts on Sunday the extra
                // -7 drops the leading week so Sunday the 1st lands in cell 0. Example: a month
                // starting on Wednesday puts the 1st in cell 2 Monday-first but in cell 3
                // Sunday-first. Shifted indexes outside 0..40 are skipped.
                if (sundayFirst) {
                    int negativeSeven = offset ? -7 : 0;
                    if (index + 1 + negativeSeven < 41 && index + 1 + negativeSeven >= 0) {
                        intervals[index + 1 + negativeSeven] = interval;
                    }
                } else {
                    intervals[index] = interval;
                }
                calendar.add(Calendar.DAY_OF_YEAR, 1);
                index++;
            }
        }
        // Marks every cell stale so the grid rebinds all 42 items.
        notifyDataSetInvalidated();

        // When StepsApp.ready is set, fixed step counts are written into slots 5 to 21 after the
        // grid is built, and the grid is invalidated again.
        if (StepsApp.ready) {
            if (intervals[5] != null) intervals[5].steps = 12000;
            intervals[6].steps = 11000;
            intervals[7].steps = 11000;
            intervals[8].steps = 2333;
            intervals[10].steps = 12333;
            intervals[11].steps = 12334;
            intervals[12].steps = 15553;
            intervals[13].steps = 3666;
            intervals[14].steps = 4666;

            intervals[15].steps = 12000;
            intervals[16].steps = 11000;
            intervals[17].steps = 4000;
            intervals[18].steps = 2333;
            intervals[19].steps = 12334;
            intervals[20].steps = 15553;
            intervals[21].steps = 5553;

            notifyDataSetInvalidated();
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getCount() {
        // Always 42, matching the array from buildDays whatever the month's length.
        return 42;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public DayInterval getItem(int position) {
        // Returns null for cells outside the shown month.
        return intervals[position];
    }

    void setWidth(int width) {
        this.width = width;
    }

    public void setCallback(CalendarView.CalendarViewCallback callback) {
        this.callback = callback;
    }

    void setSelectedInterval(DayInterval interval) {
        selectedInterval = interval;

        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final DayInterval dayInterval = getItem(position);

        final CalendarDayView calendarDayView;

        if (convertView == null) {
            // A new cell is sized from the width given to setWidth divided by 6.5, so setWidth
            // must come before the first cells are made; recycled cells keep their original size.
            calendarDayView = new CalendarDayView(context, (int) (width / 6.5));
        } else {
            calendarDayView = (CalendarDayView) convertView;
        }

        calendarDayView.bind(dayInterval, true);

        boolean lSelectedDay = false;
        if (selectedInterval != null) {
            lSelectedDay = selectedInterval.equals(dayInterval);
        }
        final boolean isSelected = lSelectedDay;
        // isSelected is captured at bind time; every selection change calls notifyDataSetChanged
        // and rebinds all cells. A second tap on the selected day, or a tap on a future day,
        // clears the selection. Tapping an empty cell selects null, which also clears it, so the
        // callback then gets onReset.
        calendarDayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean inFuture = false;

                if (dayInterval != null) {
                    inFuture = dayInterval.getDate().after(new Date());
                }

                if (isSelected || inFuture) {
                    setSelectedInterval(null);
                } else {
                    setSelectedInterval(dayInterval);
                }

                if (callback != null) {
                    if (selectedInterval != null) {
                        callback.onDayIntervalSelected(selectedInterval);
                    } else {
                        callback.onReset();
                    }
                }
            }
        });
        calendarDayView.setIsSelectedDay(lSelectedDay);
        calendarDayView.setContentDescription("no");

        return calendarDayView;
    }

    /**
     * Rebuilds the grid for the month of the new date; the current selection is left as it is.
     */
    void setDate(Date date) {
        this.date = date;
        buildDays();
    }
}
