package com.melvetor.stepsapp.view.chart;

/**
 * Space in pixels between a chart's edges and its plot area.
 */
public class ChartPadding {
    public int top;
    public int right;
    public int bottom;
    public int left;

    public ChartPadding(int top, int right, int bottom, int left) {
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.left = left;
    }
}
