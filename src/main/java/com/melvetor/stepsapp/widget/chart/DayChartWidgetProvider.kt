/*
 * Draws the day chart widget bitmaps for the ChartWidgetProvider base class. renderChartBitmap
 * paints a fixed sample of 24 bars over a five-line grid and adds the badge icon.
 * renderProChartBitmap scales the entries from ChartDataSource.dayEntries against their maximum
 * and shows entries at or after the current time as baseline dots. Both build an ARGB_8888 bitmap
 * of the given size, lay out geometry from the insets and padding, collect lines or points, and
 * pass them to the base class drawing helpers.
 */
package com.melvetor.stepsapp.widget.chart

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import androidx.core.content.ContextCompat
import app.util.DateUtil
import app.util.ThemePalette
import app.widget.chart.ChartWidgetProvider
import com.melvetor.stepsapp.R
import app.widget.ChartDataSource

class DayChartWidgetProvider : ChartWidgetProvider() {

    // Relative bar heights (fractions of the chart height) for the basic chart
    private val dayValues = listOf(
        0.0, 0.0, 0.0, 0.0, 0.1, 0.2, 0.15, 0.25, 0.2, 0.65,
        0.45, 0.95, 0.8, 0.55, 0.65, 0.55, 0.45, 0.35, 0.15, 0.25, 0.1, 0.0, 0.0, 0.0
    )

    override fun renderChartBitmap(
        context: Context,
        width: Int,
        height: Int,
        chartInsets: ChartInsets,
        padding: Float,
        goal: Int,
        badgeResId: Int
    ): Bitmap {
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val mDashLines = ArrayList<ChartLine>()
        val mLines = ArrayList<ChartLine>()

        // The chart area runs from the top inset plus padding down to the bottom inset, and
        // between the left and right insets. Bars grow upward from maxY.
        val chartHeight = height - chartInsets.top - padding - chartInsets.bottom
        val chartWidth = width - chartInsets.left - chartInsets.right
        // xAxis is the gap between the five grid lines, a quarter of the chart width. yAxis spaces
        // the 24 bars so the first sits on the left inset and the last on the right inset; for
        // example, a 230 px chart gives a 10 px step.
        val xAxis = chartWidth / 4.toFloat()
        val yAxis = chartWidth / (dayValues.size - 1).toFloat()
        val minY = chartInsets.top + padding
        val maxY = height - chartInsets.bottom

        for (i in 0..4) {
            val x = chartInsets.left + i * xAxis
            mDashLines.add(ChartLine(x, minY, x, maxY))
        }
        for ((i, value) in dayValues.withIndex()) {
            val x = chartInsets.left + i * yAxis
            val linePY = value * chartHeight
            // Zero entries still get a 1 px stub, so every slot has a visible mark.
            val barHeight = if (linePY > 0) linePY else 1
            mLines.add(ChartLine(x, maxY - barHeight.toFloat(), x, maxY))
        }

        drawLines(canvas, mDashLines, createGridPaint(context))

        val barLinePaint = Paint()
        barLinePaint.color = ContextCompat.getColor(context, R.color.ST_widget_gray_trans)
        barLinePaint.strokeWidth = context.resources.getDimension(R.dimen.app_widget_chart_bar_line_width)
        barLinePaint.isAntiAlias = true
        barLinePaint.style = Paint.Style.STROKE
        barLinePaint.strokeCap = Paint.Cap.ROUND
        barLinePaint.isDither = true
        drawLines(canvas, mLines, barLinePaint)

        drawIcon(context, canvas, width, height, badgeResId)

        return bitmap
    }

    override fun renderProChartBitmap(
        context: Context,
        width: Int,
        height: Int,
        chartInsets: ChartInsets,
        padding: Float,
        goal: Int,
        textColor: Int,
        isRtl: Boolean
    ): Bitmap {
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)

        val mDashLines = ArrayList<ChartLine>()
        val mDots = ArrayList<ChartPoint>()

        val nowUtcSeconds = DateUtil.nowUtcSeconds()
        val chartLabels = ChartDataSource.dayLabels(context)
        val chartData = ChartDataSource.dayEntries()
        // coerceAtLeast(1) keeps the divisor positive when every entry is zero, so all bars fall
        // back to their 1 px minimum.
        val maxValue = chartData.maxOf { it.first }.coerceAtLeast(1)
        val fontSize = getChartFontSize(context)
        // Besides the insets and padding used by the basic chart, one font size and a second
        // padding are taken off the bar height.
        val chartHeight = height - chartInsets.top - padding - fontSize - padding - chartInsets.bottom
        val dist = ((width - chartInsets.left - chartInsets.right) / (chartData.size - 1))
        val maxY = height - chartInsets.bottom
        // Past entries are drawn as bars, upcoming ones as dots on the baseline
        for ((i, value) in chartData.withIndex()) {
            val x = chartInsets.left + i * dist
            if (value.second < nowUtcSeconds) {
                // Heights scale against the largest entry. For example, a value of 500 with a
                // maximum of 1000 and an 80 px chart gives a 40 px bar, and no bar is shorter than
                // 1 px.
                val linePY = (chartHeight * (value.first / maxValue.toFloat())).coerceAtLeast(1f)
                mDashLines.add(ChartLine(x, maxY - linePY, x, maxY))
            } else {
                mDots.add(ChartPoint(x, maxY))
            }
        }

        // The grid and labels are drawn first, so the dots and gradient bars are painted over
        // them.
        drawChart(context, canvas, chartLabels, width, height, chartInsets, padding)

        val barLinePaint = Paint()
        barLinePaint.color = ContextCompat.getColor(context, R.color.ST_widget_gray_trans)
        barLinePaint.isAntiAlias = true
        barLinePaint.style = Paint.Style.FILL
        drawDots(canvas, mDots, context.resources.getDimension(R.dimen.app_widget_chart_line_radius), barLinePaint)

        // Every bar shares one vertical gradient spanning the whole bitmap, from gradientEnd at
        // the top to the theme colour at the bottom. Taller bars therefore reach further into the
        // gradientEnd shade.
        val colors = ThemePalette.forTheme(context)
        val barPaint = Paint()
        barPaint.strokeWidth = context.resources.getDimension(R.dimen.app_widget_chart_bar_line_width)
        barPaint.isAntiAlias = true
        barPaint.style = Paint.Style.STROKE
        barPaint.strokeCap = Paint.Cap.ROUND
        barPaint.isDither = true
        barPaint.shader = LinearGradient(
            0f, 0f, 0f, height.toFloat(),
            intArrayOf(colors.gradientEnd, colors.color), floatArrayOf(0f, 1f), Shader.TileMode.REPEAT
        )
        drawLines(canvas, mDashLines, barPaint)

        return bitmap
    }
}
