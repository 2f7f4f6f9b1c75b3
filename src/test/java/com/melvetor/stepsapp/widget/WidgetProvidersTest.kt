/*
 * Saves 4321 steps for today and waits until StepCache reports them. Then one widget is created
 * from each of the six providers through the AppWidgetManager shadow, and the step text each one
 * renders is read. Every widget must show the grouped number "4,321". Each result is tagged with
 * its provider's name, so a mismatch names the widget that showed it.
 */
package com.melvetor.stepsapp.widget

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.widget.TextView
import analytics2.StepCache
import com.melvetor.stepsapp.R
import com.melvetor.stepsapp.StepsApp
import com.melvetor.stepsapp.model.DayInterval
import com.melvetor.stepsapp.widget.chart.DayChartWidgetProvider
import com.melvetor.stepsapp.widget.chart.WeekChartWidgetProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import testing.TestHost

@RunWith(RobolectricTestRunner::class)
class WidgetProvidersTest {

    @Test
    fun eachWidgetShowsTodaysStepsFromTheDatabase() {
        val app = TestHost.startWithConsent()
        DayInterval.getToday().apply { steps = 4321 }.save()
        StepCache.checkDayRollover(false)
        val deadline = System.currentTimeMillis() + 10000
        // The total can arrive from another thread, so the loop polls for at most ten seconds,
        // idling the main looper between sleeps. It does not fail on timeout; the widget assertion
        // below does.
        while (StepCache.steps != 4321 && System.currentTimeMillis() < deadline) { Thread.sleep(50); ShadowLooper.idleMainLooper() }

        val widgets = shadowOf(AppWidgetManager.getInstance(app))
        // Each provider is paired with its layout and step text view. The day and week chart
        // providers share widget_large and wlStepsTxt.
        val shown = listOf<Triple<Class<out AppWidgetProvider>, Int, Int>>(
            Triple(BasicWidgetProvider::class.java, R.layout.widget_basic, R.id.wbStepsTxt),
            Triple(TinyWidgetProvider::class.java, R.layout.widget_tiny, R.id.wtStepsTxt),
            Triple(SmallWidgetProvider::class.java, R.layout.widget_small, R.id.wsStepsTxt),
            Triple(MediumWidgetsProvider::class.java, R.layout.widget_medium, R.id.wmStepsTxt),
            Triple(DayChartWidgetProvider::class.java, R.layout.widget_large, R.id.wlStepsTxt),
            Triple(WeekChartWidgetProvider::class.java, R.layout.widget_large, R.id.wlStepsTxt),
        ).map { (provider, layout, text) ->
            val id = widgets.createWidgets(provider, layout, 1)[0]
            // createWidgets runs the provider's update for the new widget, and getViewFor gives
            // the views it set, so the text is what that provider wrote.
            provider.simpleName + " " + widgets.getViewFor(id).findViewById<TextView>(text).text
        }
        assertEquals(listOf("BasicWidgetProvider", "TinyWidgetProvider", "SmallWidgetProvider", "MediumWidgetsProvider",
            "DayChartWidgetProvider", "WeekChartWidgetProvider").map { "$it 4,321" }, shown)
    }
}
