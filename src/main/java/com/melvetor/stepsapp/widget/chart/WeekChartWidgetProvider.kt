/*
 * Draws the week chart widget bitmaps as a smoothed line through one point per entry.
 * renderChartBitmap uses the fixed weekValues sample in grey, with a grid line at each point.
 * renderProChartBitmap plots ChartDataSource.weekEntries against the larger of their maximum and
 * the goal, and adds a dashed goal line, a gradient fill under the curve and a label for each
 * entry. In both methods the points go through PathSmoother.smoothPath, the line and dots are
 * drawn after the grid or fill, and one point gets an extra stroked ring of the selected radius.
 */
package com.melvetor.stepsapp.widget.chart

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Point
import android.graphics.Shader
import androidx.core.content.ContextCompat
import app.util.PathSmoother
import app.util.ThemePalette
import app.widget.chart.ChartWidgetProvider
import com.melvetor.stepsapp.R
import app.widget.ChartDataSource
import kotlin.math.max

class WeekChartWidgetProvider : ChartWidgetProvider() {

    // Relative point heights (fractions of the chart height) for the basic chart
    private val weekValues = listOf(0.5, 0.25, 0.8, 0.5, 0.6, 0.6, 0.8)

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

        val points = ArrayList<Point>()
        val mDashLines = ArrayList<ChartLine>()

        val chartWidth = width - chartInsets.left - chartInsets.right
        val chartHeight = height - chartInsets.top - padding - chartInsets.bottom
        // Seven values give six gaps, so the first point sits on the left inset and the last on
        // the right inset.
        val xAxis =  chartWidth / (weekValues.size - 1).toFloat()
        val minY = chartInsets.top + padding
        val maxY = height - chartInsets.bottom

        for ((i, value) in weekValues.withIndex()) {
            val x = chartInsets.left + i * xAxis
            mDashLines.add(ChartLine(x, minY, x, maxY))
            // y is measured up from the bottom inset; for example, 0.8 of a 100 px chart is 80 px
            // above maxY. Coordinates are truncated to Int because Point holds ints.
            points.add(Point(x.toInt(), (height - chartInsets.bottom - chartHeight * value).toInt()))
        }

        drawLines(canvas, mDashLines, createGridPaint(context))

        val path = PathSmoother.smoothPath(points)

        val linePaint = Paint()
        linePaint.color = ContextCompat.getColor(context, R.color.ST_widget_gray_trans)
        linePaint.strokeWidth = context.resources.getDimension(R.dimen.app_widget_chart_line_stroke)
        linePaint.isAntiAlias = true
        linePaint.style = Paint.Style.STROKE
        canvas.drawPath(path, linePaint)

        // Filled dots are drawn on top of the line, and then the last point gets a larger stroked
        // ring of the selected radius.
        val circlePaint = Paint()
        circlePaint.color = ContextCompat.getColor(context, R.color.ST_widget_gray)
        circlePaint.isAntiAlias = true
        circlePaint.style = Paint.Style.FILL
        drawDots(canvas, points.map{ ChartPoint(it.x.toFloat(),it.y.toFloat())}, context.resources.getDimension(R.dimen.app_widget_chart_dot_radius), circlePaint)

        val dotPaint = Paint()
        dotPaint.color = ContextCompat.getColor(context, R.color.ST_widget_gray)
        dotPaint.isAntiAlias = true
        dotPaint.style = Paint.Style.STROKE
        dotPaint.strokeWidth = context.resources.getDimension(R.dimen.app_widget_chart_dot_stroke)
        drawDots(canvas,  listOf(ChartPoint(points.last().x.toFloat(),points.last().y.toFloat())), context.resources.getDimension(R.dimen.app_widget_chart_selected_dot_radius), dotPaint)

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

        val points = ArrayList<Point>()
        val mChartLabels = ArrayList<String>()

        val chartData = ChartDataSource.weekEntries()
        val maxVal = chartData.maxOf { it.first }
        // Scaling by the larger of the biggest entry and the goal keeps both the curve and the
        // goal line inside the chart, and the floor of 1 avoids dividing by zero. For example,
        // with entries up to 8000 and a goal of 10000, the goal line lands on the top of the chart
        // area and a value of 5000 sits halfway down.
        val maxDistance = max(max(maxVal, goal), 1)
        val fontSize = getChartFontSize(context)
        val chartHeight = height - chartInsets.top - padding - fontSize - padding - chartInsets.bottom
        // dist spreads the entries evenly from the left inset towards the right inset, using one
        // gap fewer than the entry count.
        val dist = (width - chartInsets.left - chartInsets.right) / (chartData.size - 1)

        val graphGoal: Float = height - chartInsets.bottom - chartHeight * (goal / maxDistance.toFloat())
        for ((i, value) in chartData.withIndex()) {
            val x = chartInsets.left + i * dist
            val y = height - chartInsets.bottom - chartHeight * (value.first / maxDistance.toFloat())
            // Each entry's second component is its label text, collected in the same order as the
            // points.
            mChartLabels.add(value.second)
            points.add(Point(x.toInt(), y.toInt()))
        }

        // Despite its name, this holds the first point when isRtl is set (the week list is reversed
        // then). It receives the selection ring below.
        val lastPoint = if(isRtl)points.first() else points.last()

        drawChart(context, canvas, mChartLabels, width, height, chartInsets, padding)

        // Dashed line marking the goal
        val dashWidth = context.resources.getDimension(R.dimen.app_widget_chart_dash_width)
        val goalPaint = Paint()
        goalPaint.color = textColor
        goalPaint.style = Paint.Style.STROKE
        goalPaint.strokeCap = Paint.Cap.ROUND
        goalPaint.strokeWidth = dashWidth
        // Dashes are dashWidth long with gaps three times that. With the round cap and a stroke of
        // dashWidth, they show as short rounded marks.
        goalPaint.pathEffect = DashPathEffect(floatArrayOf(dashWidth, dashWidth * 3), 0f)
        // The goal line spans from padding to width minus padding, which is wider than the plotted
        // area between the insets.
        val dashLine = ChartLine(padding, graphGoal, width.toFloat() - padding, graphGoal)
        drawLines(canvas, listOf<ChartLine>(dashLine), goalPaint)

        val path = PathSmoother.smoothPath(points)
        val colors = ThemePalette.forTheme(context)

        val shaderPaint = Paint()
        shaderPaint.isDither = true
        // The fill fades from the theme colour at the top of the bitmap to transparent at the
        // bottom.
        shaderPaint.shader = LinearGradient(
            0f, 0f, 0f, height.toFloat(),
            intArrayOf(colors.color, Color.TRANSPARENT), floatArrayOf(0f, 1f), Shader.TileMode.REPEAT
        )

        // The fill copies the curve and runs down to the bottom-right and bottom-left corners at
        // the insets. Drawing it as a filled path closes it back to the curve's start, and it is
        // painted before the line and dots so they stay on top.
        val graphPads = Path(path)
        graphPads.lineTo(width - chartInsets.right, height.toFloat())
        graphPads.lineTo(chartInsets.left, height.toFloat())
        canvas.drawPath(graphPads, shaderPaint)

        val linePaint = Paint()
        linePaint.color = colors.accentColor
        linePaint.strokeWidth = context.resources.getDimension(R.dimen.app_widget_chart_line_stroke)
        linePaint.isAntiAlias = true
        linePaint.style = Paint.Style.STROKE
        canvas.drawPath(path, linePaint)

        val circlePaint = Paint()
        circlePaint.color = Color.WHITE
        circlePaint.isAntiAlias = true
        circlePaint.style = Paint.Style.FILL
        drawDots(canvas, points.map{ ChartPoint(it.x.toFloat(),it.y.toFloat())}, context.resources.getDimension(R.dimen.app_widget_chart_dot_radius), circlePaint)

        val dotPaint = Paint()
        dotPaint.color = Color.WHITE
        dotPaint.isAntiAlias = true
        dotPaint.style = Paint.Style.STROKE
        dotPaint.strokeWidth = context.resources.getDimension(R.dimen.app_widget_chart_dot_stroke)
        drawDots(canvas,  listOf(ChartPoint(lastPoint.x.toFloat(),lastPoint.y.toFloat())), context.resources.getDimension(R.dimen.app_widget_chart_selected_dot_radius), dotPaint)

        return bitmap
    }

}
