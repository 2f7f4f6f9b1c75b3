package com.melvetor.stepsapp.view.chart;

/**
 * Durations in milliseconds and values shared by the charts, the daily view and the screens that
 * wait for their animations.
 */
public final class ChartConstants {

    private ChartConstants() {
    }

    /**
     * The daily ring's fill; screens that follow the ring wait this long.
     */
    public static final int ANIMATION_DURATION = 1000;

    /**
     * CircularChartView.animationDuration for an animated and for an instant update.
     */
    public static final int ANIMATED = ANIMATION_DURATION;
    public static final int INSTANT = 0;

    /**
     * A ring animated for CHART_PAIRED is paired with the step count, which then starts counting
     * TEXT_PAIRED ms later and ends with the ring.
     */
    public static final int CHART_PAIRED = ANIMATED;
    public static final int TEXT_PAIRED = 200;

    public static final double FULL_PROGRESS = 1.0;

    /**
     * Line and bar charts: data change, and touch highlight.
     */
    public static final int MAIN_ANIMATION_DURATION = 600;
    public static final int HIGHLIGHT_ANIMATION_DURATION = 200;

    /**
     * Waits before the goal banner shows.
     */
    public static final long DELAY_SHORT = 2000L;
    public static final long DELAY_LONG = 5000L;
}
