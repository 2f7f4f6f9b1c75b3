/*
 * Base home-screen widget provider that fills the large widget layout with cached step figures and
 * a chart image drawn by a subclass. onUpdate and onAppWidgetOptionsChanged gather the same values
 * from StepCache, resources and helper calls, then hand them to buildViews. buildViews sets the
 * texts, icons, background and click intent, and picks renderProChartBitmap or renderChartBitmap
 * by the pro flag. The public drawing helpers and paints are not used by the update path; they are
 * available to the render implementations for drawing onto a Canvas.
 */
package app.widget.chart

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.os.Bundle
import android.util.TypedValue
import android.widget.RemoteViews
import androidx.core.content.ContextCompat
import analytics2.StepCache
import formatting.FormattedValue
import app.util.ProgressRemoteViews
import app.util.ProgressRemoteViews.ProgressSize
import app.widget.BaseWidgetProvider
import app.widget.ChartDataSource
import com.my.hi.steps.R
import java.util.Locale

abstract class ChartWidgetProvider : BaseWidgetProvider() {

    /**
     * Draws the chart image in the non-pro case. buildViews passes the badge drawable id chosen by
     * getBadgeResId and the padding dimension as textSize.
     */
    abstract fun renderChartBitmap(
        context: Context,
        width: Int,
        height: Int,
        insets: ChartInsets,
        textSize: Float,
        textColor: Int,
        badgeResId: Int,
    ): Bitmap

    /**
     * Draws the chart image when StepCache reports pro, receiving the step goal and the
     * right-to-left flag instead of a badge.
     */
    abstract fun renderProChartBitmap(
        context: Context,
        width: Int,
        height: Int,
        insets: ChartInsets,
        textSize: Float,
        stepGoal: Int,
        textColor: Int,
        isRtl: Boolean,
    ): Bitmap

    /**
     * Margins in pixels between the bitmap edges and the chart area; createInsets fills all four
     * sides with one dimension.
     */
    data class ChartInsets(
        val left: Float,
        val top: Float,
        val right: Float,
        val bottom: Float
    )

    data class ChartLine(
        val startX: Float,
        val startY: Float,
        val stopX: Float,
        val stopY: Float
    )

    /**
     * centerX is the horizontal midpoint and bottomCenterY the text baseline, because the caption
     * paint uses Paint.Align.CENTER and drawText takes y as the baseline.
     */
    data class ChartCaption(
        val value: String,
        val centerX: Float,
        val bottomCenterY: Float
    )

    data class ChartPoint(
        val x: Float,
        val y: Float
    )

    override fun onUpdate(context: Context?, appWidgetManager: AppWidgetManager?, appWidgetIds: IntArray?) {
        /**
         * A missing argument or an empty id list ends the update without drawing anything.
         */
        if (context == null || appWidgetManager == null || appWidgetIds == null || appWidgetIds.isEmpty()) {
            return
        }
        /**
         * This path uses the fixed widget width from resources, whereas the options callback uses
         * the width the host reports.
         */
        val width = context.resources.getDimensionPixelSize(R.dimen.app_widget_chart_width)
        val height = context.resources.getDimensionPixelSize(R.dimen.app_widget_chart_height)
        val click = getClickIntent(context)
        val color = getGenderIcon(context)
        val background = getBackgroundRes(context)
        val size = ProgressSize.SMALL
        val goal = StepCache.getStepGoal(context)
        val progress = StepCache.getGoalProgress(context)
        val steps = StepCache.getFormattedSteps()
        val calories = StepCache.getFormattedCalories(context)
        val distance = StepCache.getFormattedDistance(context)
        val duration = StepCache.getFormattedDuration(context)
        val textColor = getTextColor(context)
        val isPaused = StepCache.isPaused(context)
        val padding = getPadding(context)
        val insets = createInsets(context)
        val isRtl = StepCache.isRtlLocale()
        val isPro = StepCache.isPro()
        val badge = getBadgeResId(context)
        /**
         * Views, including a fresh chart bitmap, are rebuilt for each id, but all from the single
         * set of values read above.
         */
        for (appWidgetId in appWidgetIds) {
            val views = buildViews(context, click, size, width, height, insets, padding, background, progress,
                    goal, steps, calories, distance, duration, textColor, color, badge, isPaused, isRtl, isPro)
            appWidgetManager.updateAppWidget(appWidgetId, views)
        }
    }

    override fun onAppWidgetOptionsChanged(context: Context?, appWidgetManager: AppWidgetManager?, appWidgetId: Int, newOptions: Bundle?) {
        if (context == null || appWidgetManager == null || newOptions == null) {
            return
        }
        // appWidgetMinWidth is in dp and is converted to pixels with the display density, e.g. 250
        // dp at density 2.0 gives 500 px; a missing key reads as 0. Height is not taken from the
        // options.
        val width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, newOptions.getInt("appWidgetMinWidth").toFloat(), context.resources.displayMetrics).toInt()
        val height = context.resources.getDimensionPixelSize(R.dimen.app_widget_chart_height)
        // A zero or negative size, such as one caused by a missing width option, skips the update
        // instead of rendering an empty bitmap.
        if (width <= 0 || height <= 0) {
            return
        }
        val click = getClickIntent(context)
        val color = getGenderIcon(context)
        val background = getBackgroundRes(context)
        val size = ProgressSize.SMALL
        val goal = StepCache.getStepGoal(context)
        val progress = StepCache.getGoalProgress(context)
        val steps = StepCache.getFormattedSteps()
        val calories = StepCache.getFormattedCalories(context)
        val distance = StepCache.getFormattedDistance(context)
        val duration = StepCache.getFormattedDuration(context)
        val textColor = getTextColor(context)
        val isPaused = StepCache.isPaused(context)
        val padding = getPadding(context)
        val insets = createInsets(context)
        val isRtl = StepCache.isRtlLocale()
        val isPro = StepCache.isPro()
        val badge = getBadgeResId(context)
        val views = buildViews(context, click, size, width, height, insets, padding, background, progress,
                goal, steps, calories, distance, duration, textColor, color, badge, isPaused, isRtl, isPro)
        appWidgetManager.updateAppWidget(appWidgetId, views)
    }

    /**
     * Inflates widget_large and fills it: the text, icon and progress views through
     * ProgressRemoteViews.utils, then the chart image from one of the two abstract renderers.
     */
    private fun buildViews(
        context: Context,
        click: PendingIntent,
        size: ProgressSize,
        width: Int,
        height: Int,
        insets: ChartInsets,
        padding: Float,
        background: Int,
        progress: Float,
        goal: Int,
        steps: String,
        calories: FormattedValue,
        distance: FormattedValue,
        duration: FormattedValue,
        textColor: Int,
        color: Int,
        badge: Int,
        isPaused: Boolean,
        isRtl: Boolean,
        isPro: Boolean,
    ): RemoteViews {
        val views = RemoteViews(context.packageName, R.layout.widget_large).apply views@{
            // Inside this block, this is the utils object, so the RemoteViews being built is
            // passed explicitly as this@views.
            ProgressRemoteViews.utils.apply {
                setBackground(this@views, R.id.wlBackground, background)
                setClickIntent(this@views, R.id.wlBackground, click)
                setTextAndColor(this@views, R.id.wlStepsTxt, textColor, steps)
                setValueWithUnit(this@views, R.id.wlCaloriesIcon, R.id.wlCaloriesValueTxt, R.id.wlCaloriesUnitTxt,
                    textColor, calories.value, calories.unit)
                setValueWithUnit(this@views, R.id.wlDistanceIcon, R.id.wlDistanceValueTxt, R.id.wlDistanceUnitTxt,
                    textColor, distance.value, distance.unit)
                setValueWithUnit(this@views, R.id.wlDurationIcon, R.id.wlDurationValueTxt, R.id.wlDurationUnitTxt,
                    textColor, duration.value, duration.unit)
                setProgressImage(this@views, R.id.wlWidgetIcon, context, size,
                    textColor, color, progress, isPaused)
            }
            // The pro renderer gets the goal and the RTL flag, and the other renderer gets the
            // badge resource; both receive the padding value in the textSize position.
            val bitmap = if (isPro) {
                renderProChartBitmap(context, width, height, insets, padding, goal, textColor, isRtl)
            } else {
                renderChartBitmap(context, width, height, insets, padding, textColor, badge)
            }
            setImageViewBitmap(R.id.wlChartImg, bitmap)
        }
        return views
    }

    /**
     * The _light overlay is used when ChartDataSource does not report a light theme, and the _dark
     * one otherwise.
     */
    private fun getBadgeResId(context: Context) = when {
        !ChartDataSource.isLightTheme(context) -> R.drawable.ic_pro_badge_overlay_light
        else -> R.drawable.ic_pro_badge_overlay_dark
    }

    private fun getPadding(context: Context) = context.resources.getDimension(R.dimen.remote_view_padding)

    private fun createInsets(context: Context) = context.resources.getDimension(R.dimen.remote_view_double_padding).let {
        ChartInsets(it, it, it, it)
    }

    /**
     * Centered alignment makes each caption's x its midpoint, so the caption lines up with the
     * grid line drawn at the same x.
     */
    private fun createTextPaint(context: Context): Paint {
        return Paint().apply {
            style = Paint.Style.FILL
            isAntiAlias = true
            color = ContextCompat.getColor(context, R.color.ST_widget_gray)
            textSize = getChartFontSize(context)
            textAlign = Paint.Align.CENTER
        }
    }

    fun createGridPaint(context: Context): Paint {
        return Paint().apply {
            color = ContextCompat.getColor(context, R.color.ST_widget_light_gray_trans)
            style = Paint.Style.STROKE
            strokeWidth = context.resources.getDimension(R.dimen.line_chart_vertical_grid_width)
        }
    }

    /**
     * Centers the drawable at its intrinsic size, e.g. width 200, height 100 and a 40x30 icon give
     * bounds 80,35,120,65. Odd intrinsic sizes lose a pixel to integer division, and a drawable
     * that fails to load draws nothing.
     */
    fun drawIcon(context: Context, canvas: Canvas, width: Int, height: Int, res: Int) {
        val proIcon = ContextCompat.getDrawable(context, res)
        proIcon?.let { icon ->
            icon.setBounds(width / 2 - icon.intrinsicWidth / 2, height / 2 - icon.intrinsicHeight / 2, width / 2 + icon.intrinsicWidth / 2, height / 2 + icon.intrinsicHeight / 2)
            icon.draw(canvas)
        }
    }

    // Captions sit evenly spaced along the top; a vertical grid line runs below each one.
    fun drawChart(context: Context, canvas: Canvas, captions: List<String>, width: Int, height: Int, chartInsets: ChartInsets, textSize: Float) {
        val chartCaptions = ArrayList<ChartCaption>()
        val lines = ArrayList<ChartLine>()
        // Spacing needs at least two captions, e.g. width 300, left and right insets of 20 and
        // five captions give a step of 65 and positions 20, 85, 150, 215, 280.
        val horizontalStep = (width - chartInsets.left - chartInsets.right) / (captions.size - 1)
        val fontSize = getChartFontSize(context)
        captions.forEachIndexed { index, value ->
            val pos = chartInsets.left + index * horizontalStep
            // The grid line starts below the caption baseline (top plus font size) by the textSize
            // argument and runs down to the bottom inset.
            lines.add(ChartLine(pos, chartInsets.top + fontSize + textSize, pos, height - chartInsets.bottom))
            chartCaptions.add(ChartCaption(value, pos, chartInsets.top + fontSize))
        }
        drawCaptions(canvas, chartCaptions, createTextPaint(context))
        drawLines(canvas, lines, createGridPaint(context))
    }

    /**
     * Draws each point as a circle of radius size; whether it is filled or outlined depends on the
     * paint.
     */
    fun drawDots(canvas: Canvas, dots: List<ChartPoint>, size: Float, paint: Paint) {
        dots.forEach { point ->
            canvas.drawCircle(point.x, point.y, size, paint)
        }
    }

    fun drawLines(canvas: Canvas, lines: List<ChartLine>, paint: Paint) {
        lines.forEach { line ->
            canvas.drawLine(line.startX, line.startY, line.stopX, line.stopY, paint)
        }
    }

    private fun drawCaptions(canvas: Canvas, captions: List<ChartCaption>, paint: Paint) {
        captions.forEach { caption ->
            canvas.drawText(caption.value, caption.centerX, caption.bottomCenterY, paint)
        }
    }

    /**
     * Any language code starting with ca selects chart_font_size_ca, and all others get
     * chart_font_size. The code is lowercased with Locale.ROOT so the check does not depend on the
     * default locale's case rules.
     */
    fun getChartFontSize(context: Context): Float {
        val normalSize = context.resources.getDimension(R.dimen.chart_font_size)
        val locale = Locale.getDefault().language.lowercase(Locale.ROOT)
        return if (locale.startsWith("ca")) {
            context.resources.getDimension(R.dimen.chart_font_size_ca)
        } else {
            normalSize
        }
    }
}
