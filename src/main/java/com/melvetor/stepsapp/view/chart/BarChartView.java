/*
 * Draws hourly step counts as vertical rounded bars with a top-to-bottom gradient, over grid lines
 * placed every three hours. setHourlyData scales the counts to fractions of the busiest hour,
 * keeps the last drawn fractions as the animation start, builds hour captions and hands a
 * one-series ChartData to setData. On each frame ChartView calls drawContent with the eased
 * progress, and drawSeries grows each bar from its previous fraction to its new one and stores
 * what it drew. The gradient is rebuilt on every size change because it spans the measured height.
 */
package com.melvetor.stepsapp.view.chart;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.text.format.DateFormat;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import com.melvetor.stepsapp.R;
import com.melvetor.stepsapp.StepsApp;
import com.melvetor.stepsapp.model.HourInterval;

import app.util.ThemePalette;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

public class BarChartView extends ChartView {

    private Paint barPaint;
    private LinearGradient barGradient;
    private Paint gridPaint;
    private Paint grayPaint;

    /**
     * Each array holds one row per series of bar fractions. previousValues is where the running
     * animation starts and currentValues is what was last drawn; both are created in
     * setHourlyData, which must run before any draw.
     */
    private double[][] previousValues = null;
    private double[][] currentValues = null;

    public BarChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BarChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Bars two pixels or taller get the theme gradient; shorter stubs are drawn flat light gray.
     * This changes barPaint itself, so it has to run before each bar's drawLine.
     */
    private void setActiveBar(boolean value) {
        if (!value) {
            barPaint.setColor(ContextCompat.getColor(getContext(), R.color.ST_lightGray));
            barPaint.setDither(false);
            barPaint.setShader(null);
        } else {
            barPaint.setDither(true);
            barPaint.setShader(barGradient);
        }
    }

    private void drawBars(Canvas canvas, double progress) {
        int seriesIdx = 0;
        for (ChartSeries series : data.series) {
            Paint paint = series.paint;
            double[] seriesPreviousValues = previousValues[seriesIdx];
            // Only the first series is marked reset, which keeps its empty bars as one-pixel
            // stubs.
            boolean reset = seriesIdx == 0;
            // The fractions drawn at this progress are kept, so new data arriving mid-animation
            // starts from the partly grown bars.
            currentValues[seriesIdx] = drawSeries(canvas, seriesPreviousValues, series.values, progress, paint, reset);
            seriesIdx++;
        }
    }

    private double[] drawSeries(Canvas canvas, double[] previ, double[] values, double progress, Paint paint, boolean reset) {
        // When StepsApp.ready is set, the 24 hourly fractions are overwritten with fixed values
        // before drawing.
        if (StepsApp.ready) {
            values[0] = 0;
            values[1] = 0;
            values[2] = 0;
            values[3] = 0;
            values[4] = 0;
            values[5] = 0;
            values[6] = 0;
            values[7] = .12;
            values[8] = .6;
            values[9] = .7;
            values[10] = .8233;
            values[11] = .8234;
            values[12] = .9;
            values[13] = .4;
            values[14] = .2;
            values[15] = .3;
            values[16] = .22;
            values[17] = .6;
            values[18] = .67;
            values[19] = 0;
            values[20] = 0;
            values[21] = 0;
            values[22] = 0;
            values[23] = 0;
        }

        int availableWidth = getWidth() - padding.left - padding.right;
        // Bars are centered in equal slots: with 480 px and 24 values each slot is 20 px wide, and
        // bar 0 sits 10 px past the left padding.
        float incrementWidth = availableWidth / (float) values.length;
        int availableHeight = getHeight() - padding.top - padding.bottom;
        double[] seriesValues = new double[values.length];
        int i = 0;
        for (double value : values) {
            // setHourlyData yields NaN when every hour has zero steps (0/0); such a value is drawn
            // as an empty bar.
            value = Double.isNaN(value) ? 0 : value;
            float x = i * incrementWidth + padding.left + incrementWidth / 2.0f;
            double h1 = availableHeight * value;
            double pValue = previ[i];
            double h2 = availableHeight * pValue;
            // Height interpolates linearly between the old and new fractions: with 200 px
            // available, previous 0, new 0.5 and progress 0.5, the bar is 50 px tall and 0.25 is
            // stored.
            int h = (int) (h2 + (h1 - h2) * progress);
            seriesValues[i] = pValue + (value - pValue) * progress;
            // An hour with steps, and every bar of the first series, is at least one pixel tall so
            // it stays visible.
            if (h1 > 0 || reset) {
                h = Math.max(1, h);
            }
            // Canvas y grows downward, so the bar top is measured up from the bottom padding.
            int y = availableHeight - h + padding.top;
            setActiveBar(h > 1);
            canvas.drawLine(x, y, x, getHeight() - padding.bottom, paint);
            i++;
        }
        return seriesValues;
    }

    private void drawGridLines(Canvas canvas) {
        int width = getWidth() - padding.left - padding.right;
        // Nine lines split the width into eight parts, one every three hours, which lines up with
        // the labeled captions (caption 3 of 25 sits at width / 8).
        float xSpace = width / 8f;
        // The lines run half a bar stroke below the chart bottom, as far as a round bar cap
        // reaches.
        float y = getHeight() - padding.bottom + barPaint.getStrokeWidth()/2;
        for (int i = 0; i < 9; i++) {
            float x = padding.left + i * xSpace;
            canvas.drawLine(x, padding.top + labelOffset, x, y, gridPaint);
        }
    }

    private void initGradient() {
        ThemePalette palette = ThemePalette.forTheme(getContext());
        int[] colors  = { palette.gradientEnd, palette.color };
        // The gradient runs from gradientEnd at the top to the theme color at the measured height.
        // During construction that height is still 0, so onSizeChanged rebuilds the gradient at
        // the real size.
        barGradient = new LinearGradient(0.f, 0.f, 0.0f, getMeasuredHeight(), colors,
                new float[] { 0f , 1f }, Shader.TileMode.REPEAT);
    }

    @Override
    protected void drawContent(Canvas canvas, double progress) {
        drawGridLines(canvas);
        drawBars(canvas, progress);
    }

    @Override
    protected void drawHighlightLine(Canvas canvas) {
        if (highlightIndex == null) { return; }
        if (!highlightEnabled) { return; }

        int availableWidth = getWidth() - padding.left - padding.right;
        // The base class puts the line on point positions; here it goes through the center of the
        // bar's slot instead.
        float incrementWidth = availableWidth / (float) data.series[0].values.length;
        float x = padding.left + highlightIndex * incrementWidth + incrementWidth/2.0f;
        canvas.drawLine(x, padding.top + labelOffset, x, getHeight() - padding.bottom, highlightPaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        initGradient();
    }

    @Override
    protected void initPaints() {
        super.initPaints();

        Resources res = getResources();

        barPaint = new Paint();
        grayPaint = new Paint();
        gridPaint = new Paint();

        barPaint.setStrokeWidth(res.getDimension(R.dimen.bar_chart_line_width));
        barPaint.setAntiAlias(true);
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeCap(Paint.Cap.ROUND);

        grayPaint.setStrokeWidth(res.getDimension(R.dimen.bar_chart_line_width));
        grayPaint.setAntiAlias(true);
        grayPaint.setStyle(Paint.Style.STROKE);
        grayPaint.setStrokeCap(Paint.Cap.ROUND);
        grayPaint.setColor(res.getColor(R.color.ST_lightGray));

        gridPaint.setColor(res.getColor(R.color.ST_vertical_grid_line));
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setStrokeWidth(res.getDimension(R.dimen.line_chart_vertical_grid_width));

        initGradient();
    }

    public void setHourlyData(List<HourInterval> intervals, boolean animate) {
        // totalSteps ends up as the largest hourly count, so the busiest hour becomes 1.0; counts
        // of 500 and 2000 become 0.25 and 1.0.
        int totalSteps = 0;
        for (HourInterval i : intervals) {
            totalSteps = Math.max(i.steps, totalSteps);
        }
        double[] values = new double[intervals.size()];

        int item = 0;
        for (HourInterval i : intervals) {
            double value = (double) i.steps / totalSteps;
            values[item] = value;
            item++;
        }

        // The fractions last drawn become the start of the next animation, and the first call
        // starts every bar at 0. Two rows are allocated, and one series is built.
        if (currentValues != null) {
            previousValues = currentValues;
        } else {
            previousValues = new double[2][values.length];
        }

        currentValues = new double[2][values.length];

        String[] captions;
        NumberFormat format = NumberFormat.getInstance(Locale.getDefault());
        // Twenty-five captions mark the edges of the 24 bars, with a label every third hour and
        // blanks between. The labels run 0 to 24 in 24-hour mode and 12, 3, 6, 9 repeating
        // otherwise, and they fall on the grid lines.
        if (DateFormat.is24HourFormat(getContext())) {
            captions = new String[]{format.format(0L), "", "", format.format(3L), "", "", format.format(6L), "", "", format.format(9L), "", "", format.format(12L), "", "", format.format(15L), "", "", format.format(18L), "", "", format.format(21L), "", "", format.format(24L)};
        } else {
            captions = new String[]{format.format(12L), "", "", format.format(3L), "", "", format.format(6L), "", "", format.format(9L), "", "", format.format(12L), "", "", format.format(3L), "", "", format.format(6L), "", "", format.format(9L), "", "", format.format(12L)};
        }

        ChartSeries s1 = new ChartSeries(values, barPaint);
        ChartSeries[] series = new ChartSeries[]{s1};
        ChartData chartData = new ChartData(series, captions);
        chartData.hideCaptions = true;
        setData(chartData, animate);
    }
}
