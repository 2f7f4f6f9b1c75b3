package widget;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.TextView;

import com.melvetor.stepsapp.account.LocalUserStore;
import com.melvetor.stepsapp.model.DayInterval;

import java.util.Calendar;
import java.util.TimeZone;

import app.util.ThemePalette;

/**
 * One square cell of the month calendar: the day of the month, in the accent colour and bold once the
 * day reached the daily step goal. The selected day sits on an accent circle. A padding cell
 * (no interval) stays empty.
 */
public class CalendarDayView extends TextView {

    private final int accentColor;
    private boolean goalReached;

    public CalendarDayView(Context context, int cellSize) {
        super(context);
        setLayoutParams(new AbsListView.LayoutParams(cellSize, cellSize));
        setGravity(Gravity.CENTER);
        accentColor = ThemePalette.forTheme(context).accentColor;
    }

    /**
     * With markGoal the day that reached the step goal is drawn bold in the accent colour.
     */
    public void bind(DayInterval interval, boolean markGoal) {
        if (interval == null) {
            setText("");
            goalReached = false;
            setBackground(null);
            return;
        }
        // The calendar builds its days in UTC, so the day of the month is read in UTC too.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.setTime(interval.getDate());
        setText(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
        goalReached = markGoal && interval.steps >= LocalUserStore.get(getContext()).stepsPerDay;
        setTypeface(null, goalReached ? Typeface.BOLD : Typeface.NORMAL);
        setTextColor(goalReached ? accentColor : 0xFF424242);
    }

    public void setIsSelectedDay(boolean selected) {
        if (selected) {
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(accentColor);
            setBackground(circle);
            setTextColor(0xFFFFFFFF);
        } else {
            setBackground(null);
            setTextColor(goalReached ? accentColor : 0xFF424242);
        }
    }
}
