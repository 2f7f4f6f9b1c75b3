package app.widget

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.format.DateFormat
import analytics2.StepCache
import app.dates.DateFormats
import app.prefs.PreferenceKeys
import app.util.Helper
import com.melvetor.stepsapp.StepsApp
import com.melvetor.stepsapp.widget.BasicWidgetProvider
import com.melvetor.stepsapp.widget.MediumWidgetsProvider
import com.melvetor.stepsapp.widget.SmallWidgetProvider
import com.melvetor.stepsapp.widget.TinyWidgetProvider
import com.melvetor.stepsapp.widget.chart.DayChartWidgetProvider
import com.melvetor.stepsapp.widget.chart.WeekChartWidgetProvider
import java.text.NumberFormat
import java.util.Locale

/**
 * Singleton that provides chart data for all widget providers
 * and triggers their updates.
 */
object ChartDataSource {

    /**
     * Posting to the main looper runs every refresh on the main thread, whichever thread requests
     * it.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var lastUpdateTime = 0L
    private val refreshRunnable = Runnable {
        // The timestamp is set when the refresh runs, not when it is requested, so the debounce
        // window starts from the last real update.
        lastUpdateTime = System.currentTimeMillis()
        updateAllWidgets()
    }

    /**
     * Returns today's hourly step data as (steps, timestamp) pairs for graph display.
     * The list is reversed when [Helper.isRtlLocale] is true.
     *
     * @return List of (steps, timestamp) pairs
     */
    fun getHourSteps(): List<Pair<Int, Long>> {
        val list = StepCache.today.hours.map { it.steps to it.timestamp }
        // Reversing lets charts drawn left to right show the earliest hour on the right in RTL
        // layouts.
        return if (Helper.isRtlLocale()) list.reversed() else list
    }

    /**
     * Returns the daily step data as (steps, dateString) pairs.
     * The list is reversed when [Helper.isRtlLocale] is true.
     *
     * @return List of (steps, dateString) pairs
     */
    fun getDaySteps(): List<Pair<Int, String>> {
        val dateFormatter = DateFormats.dayLabelFormat()
        val list = StepCache.week.map {
            it.steps to dateFormatter.format(it.date)
        }
        return if (Helper.isRtlLocale()) list.reversed() else list
    }

    /**
     * Checks if the Light Theme shared preference is set.
     *
     * @param context The application context.
     *
     * @return True if the Light Theme is set and false if otherwise.
     */
    fun isLightTheme(context: Context): Boolean = PreferenceKeys.weekStatsStore().isWidgetWhite(context, false)

    /**
     * Returns hour labels for chart display.
     * Uses 24-hour values if the device is set to 24-hour format, otherwise 12-hour values.
     *
     * @param context The application context for DateFormat.is24HourFormat()
     * @return List of 9 hour labels in steps of three hours
     */
    fun getHourLabels(context: Context): List<String> {
        val is24Hour = DateFormat.is24HourFormat(context)
        val labels = if (is24Hour) {
            // Nine labels, 0 to 24 in steps of three, span one full day.
            arrayOf(0, 3, 6, 9, 12, 15, 18, 21, 24).asList()
        } else {
            // The same nine positions in 12-hour form, with 12 at midnight, noon and the following
            // midnight.
            arrayOf(12, 3, 6, 9, 12, 3, 6, 9, 12).asList()
        }
        return labels.map {
            // Formatting with the default locale gives locale-specific digits.
            NumberFormat.getInstance(Locale.getDefault()).format(it)
        }.let {
            if (StepCache.isRtlLocale()) {
                it.reversed()
            } else {
                it
            }
        }
    }

    /** The chart widgets' names for the hour labels, the hours and the week's days. */
    fun dayLabels(context: Context) = getHourLabels(context)
    fun dayEntries() = getHourSteps()
    fun weekEntries() = getDaySteps()

    /**
     * Requests an immediate refresh of all widgets.
     */
    fun requestRefresh() {
        handler.post(refreshRunnable)
    }

    /**
     * Debounces refresh requests to avoid excessive widget updates.
     */
    fun scheduleRefresh() {
        // On the first call lastUpdateTime is 0, so elapsed is huge and the refresh posts at once.
        val elapsed = System.currentTimeMillis() - lastUpdateTime
        if (elapsed > 10_000L) {
            handler.post(refreshRunnable)
        } else {
            // Removing first keeps at most one delayed refresh pending, so a burst of calls
            // collapses into one update.
            handler.removeCallbacks(refreshRunnable)
            // Example: 4000 ms after the last refresh, the next runs in 6000 ms, keeping refreshes
            // at least 10 s apart.
            handler.postDelayed(refreshRunnable, 10_000L - elapsed)
        }
    }

    /**
     * Updates all widget instances in the application.
     */
    private fun updateAllWidgets() {
        val context = StepsApp.getInstance().applicationContext
        BaseWidgetProvider.sendUpdate(context, BasicWidgetProvider::class.java)
        BaseWidgetProvider.sendUpdate(context, TinyWidgetProvider::class.java)
        BaseWidgetProvider.sendUpdate(context, SmallWidgetProvider::class.java)
        BaseWidgetProvider.sendUpdate(context, MediumWidgetsProvider::class.java)
        BaseWidgetProvider.sendUpdate(context, DayChartWidgetProvider::class.java)
        BaseWidgetProvider.sendUpdate(context, WeekChartWidgetProvider::class.java)
    }
}
