/*
 * Draws step history as a line. setDailyGraph and setMonthGraph turn intervals into raw values and
 * captions, and setValues scales them to 0..1 and hands them to ChartView.setData. ChartView then
 * calls drawContent with an animation progress, which blends each point from previousValues toward
 * the new value, records the blend in currentValues, and draws the grid, the line and the dots.
 * setValues moves currentValues into previousValues, so each new data set animates from the last
 * drawn frame. initPaints builds the theme-coloured line and dot paints and the grid paint.
 */
package com.melvetor.stepsapp.view.chart;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.melvetor.stepsapp.R;
import com.melvetor.stepsapp.model.DayInterval;
import com.melvetor.stepsapp.model.MonthInterval;

import app.util.ThemePalette;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Line chart with one point per day or month. Values are fractions of the largest value, in 0..1;
 * points lie edge to edge, as ChartView's highlight and touch handling expect.
 */
public class LineChartView extends ChartView {

    private Paint linePaint;
    private Paint dotPaint;
    private Paint gridPaint;

    private double[] previousValues = null;
    private double[] currentValues = null;

    public LineChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LineChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Each point animates from previousValues at the same index; the drawn values go into
     * currentValues, so an interrupted animation restarts from what is on screen.
     */
    @Override
    protected void drawContent(Canvas canvas, double progress) {
        // Only the first series is drawn; setValues always builds exactly one.
        double[] values = data.series[0].values;
        int count = values.length;
        // An empty data set draws nothing and leaves currentValues untouched.
        if (count == 0) {
            return;
        }
        int availableWidth = getWidth() - padding.left - padding.right;
        int availableHeight = getHeight() - padding.top - padding.bottom;
        // Points span the full plot width, e.g. 7 points over 600 px sit 100 px apart; a single
        // point gets 0 spacing and sits at the left padding.
        float xSpace = count > 1 ? availableWidth / (count - 1f) : 0;

        Path path = new Path();
        float[] xs = new float[count];
        float[] ys = new float[count];
        for (int i = 0; i < count; i++) {
            // A missing (NaN) value is drawn at the baseline.
            double value = Double.isNaN(values[i]) ? 0 : values[i];
            // Points that did not exist before grow up from the baseline.
            double previous = previousValues != null && i < previousValues.length ? previousValues[i] : 0;
            // Linear blend, e.g. previous 0.2, new 0.6, progress 0.5 gives 0.4; at progress 1 the
            // new value is reached.
            currentValues[i] = previous + (value - previous) * progress;
            xs[i] = padding.left + i * xSpace;
            // A value of 1 reaches the top of the plot area, and 0 sits on its bottom edge.
            ys[i] = (float) (getHeight() - padding.bottom - availableHeight * currentValues[i]);
            // The vertical grid line stops labelOffset below the top padding, leaving room above
            // it.
            canvas.drawLine(xs[i], padding.top + labelOffset, xs[i], getHeight() - padding.bottom, gridPaint);
            if (i == 0) {
                path.moveTo(xs[i], ys[i]);
            } else {
                path.lineTo(xs[i], ys[i]);
            }
        }
        canvas.drawPath(path, linePaint);

        float radius = getResources().getDimension(R.dimen.line_chart_dot_radius);
        for (int i = 0; i < count; i++) {
            // The selected point is drawn larger.
            float r = highlightIndex != null && highlightIndex == i ? radius * 2 : radius;
            canvas.drawCircle(xs[i], ys[i], r, dotPaint);
        }
    }

    /**
     * The parent's paints are set up first, then this chart's paints take the current theme's
     * accent colour.
     */
    @Override
    protected void initPaints() {
        super.initPaints();

        Resources res = getResources();
        int color = ThemePalette.forTheme(getContext()).accentColor;

        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStrokeWidth(res.getDimension(R.dimen.line_chart_line_width));
        linePaint.setColor(color);

        dotPaint = new Paint();
        dotPaint.setAntiAlias(true);
        dotPaint.setStyle(Paint.Style.FILL);
        dotPaint.setColor(color);

        gridPaint = new Paint();
        gridPaint.setColor(res.getColor(R.color.ST_vertical_grid_line));
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setStrokeWidth(res.getDimension(R.dimen.line_chart_vertical_grid_width));
    }

    /**
     * One point per day, captioned with the short weekday (days are UTC).
     */
    public void setDailyGraph(List<DayInterval> intervals, Boolean animate) {
        double[] values = new double[intervals.size()];
        String[] captions = new String[intervals.size()];
        // Dates are formatted in UTC so each day's weekday matches its UTC date.
        SimpleDateFormat format = new SimpleDateFormat("EEE", Locale.getDefault());
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        int i = 0;
        for (DayInterval interval : intervals) {
            values[i] = interval.steps;
            captions[i] = format.format(interval.getDate());
            i++;
        }
        setValues(values, captions, animate);
    }

    /**
     * One point per month, the month's average steps per day, captioned with the month's initial.
     */
    public void setMonthGraph(List<MonthInterval> intervals, Boolean animate) {
        double[] values = new double[intervals.size()];
        String[] captions = new String[intervals.size()];
        SimpleDateFormat format = new SimpleDateFormat("LLL", Locale.getDefault());
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        int i = 0;
        for (MonthInterval interval : intervals) {
            values[i] = interval.getStepsAverage();
            // Keeps only the first character of the month's short name, e.g. "Jan" becomes "J".
            captions[i] = format.format(interval.getDate()).substring(0, 1);
            i++;
        }
        setValues(values, captions, animate);
    }

    /**
     * Scales values by the largest one, e.g. 5000, 10000 and 2500 become 0.5, 1 and 0.25; when the
     * largest is 0 or less, every value becomes 0.
     */
    private void setValues(double[] values, String[] captions, Boolean animate) {
        double max = 0;
        for (double value : values) {
            max = Math.max(max, value);
        }
        for (int i = 0; i < values.length; i++) {
            values[i] = max > 0 ? values[i] / max : 0;
        }
        // The last drawn values become the start of the next animation; the first call grows from
        // zero.
        previousValues = currentValues;
        // A fresh array sized to the new data, which drawContent fills frame by frame; it must
        // exist before setData so drawing can write into it.
        currentValues = new double[values.length];

        // The series is drawn with linePaint, so initPaints has to have run before data is set.
        ChartSeries series = new ChartSeries(values, linePaint);
        setData(new ChartData(new ChartSeries[]{series}, captions), animate);
    }
}
