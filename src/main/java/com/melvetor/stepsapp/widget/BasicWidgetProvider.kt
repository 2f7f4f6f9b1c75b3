/*
 * Renders the basic home-screen widget, which shows only the formatted step count on a themed
 * background that fires the click intent when tapped. Both callbacks read the step text,
 * background and text colour, fill a fresh widget_basic RemoteViews and push it through
 * AppWidgetManager. onUpdate does this for every id it receives, and onAppWidgetOptionsChanged
 * does it for the single id whose options changed.
 */
package com.melvetor.stepsapp.widget

import android.appwidget.AppWidgetManager
import android.content.Context
import android.os.Bundle
import android.widget.RemoteViews
import analytics2.StepCache
import app.util.ProgressRemoteViews
import com.melvetor.stepsapp.R
import app.widget.BaseWidgetProvider

class BasicWidgetProvider : BaseWidgetProvider() {

    override fun onUpdate(
        context: Context?, appWidgetManager: AppWidgetManager?, appWidgetIds: IntArray?,
    ) {
        // If any argument is null the update does nothing, and an empty id array also skips all
        // work.
        if (context != null && appWidgetManager != null && appWidgetIds != null) {
            if (appWidgetIds.isNotEmpty()) {
                // These values are read once, outside the loop, so every instance of this widget
                // shows the same values.
                val launchApp = getClickIntent(context)
                val currentSteps = StepCache.getFormattedSteps()
                val backgroundRes = getBackgroundRes(context)
                val iconTextColor = getTextColor(context)

                for (appWidgetId in appWidgetIds) {
                    // updateAppWidget replaces the whole remote layout, so each id gets a fully
                    // populated views object rather than a partial change.
                    val views = RemoteViews(context.packageName, R.layout.widget_basic)
                    ProgressRemoteViews.setBackground(views, R.id.wbBackground, backgroundRes)
                    ProgressRemoteViews.setClickIntent(views, R.id.wbBackground, launchApp)
                    ProgressRemoteViews.setTextAndColor(views, R.id.wbStepsTxt, iconTextColor, currentSteps)
                    appWidgetManager.updateAppWidget(appWidgetId, views)
                }
            }
        }
    }

    override fun onAppWidgetOptionsChanged(
        context: Context?, appWidgetManager: AppWidgetManager?,
        appWidgetId: Int, newOptions: Bundle?,
    ) {
        if (context != null && appWidgetManager != null && newOptions != null) {
            val launchApp = getClickIntent(context)
            val currentSteps = StepCache.getFormattedSteps()
            val backgroundRes = getBackgroundRes(context)
            val iconTextColor = getTextColor(context)

            val views = RemoteViews(context.packageName, R.layout.widget_basic)
            ProgressRemoteViews.setBackground(views, R.id.wbBackground, backgroundRes)
            ProgressRemoteViews.setClickIntent(views, R.id.wbBackground, launchApp)
            ProgressRemoteViews.setTextAndColor(views, R.id.wbStepsTxt, iconTextColor, currentSteps)
            appWidgetManager.updateAppWidget(appWidgetId, views)
        }
    }
}
