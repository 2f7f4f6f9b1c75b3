/*
 * Renders the tiny widget: the step count and a small progress image on a themed, tappable
 * background. onUpdate fills a widget_tiny RemoteViews for every id. onAppWidgetOptionsChanged
 * builds the same views for the one id whose options changed, so that widget is redrawn with fresh
 * data. Both paths read StepCache and the base provider's theme values at call time rather than
 * sharing state.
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

class TinyWidgetProvider : BaseWidgetProvider() {

    override fun onUpdate(
        context: Context?, appWidgetManager: AppWidgetManager?, appWidgetIds: IntArray?,
    ) {
        // The method returns without drawing on any null argument, and an empty id array also
        // skips all work.
        if (context != null && appWidgetManager != null && appWidgetIds != null) {
            if (appWidgetIds.isNotEmpty()) {
                val launchApp = getClickIntent(context)
                val genderIcon: Int = getGenderIcon(context)
                val progress: Float = StepCache.getGoalProgress(context)
                val currentSteps: String = StepCache.getFormattedSteps()
                val isPaused = StepCache.isPaused(context)
                val backgroundRes = getBackgroundRes(context)
                val iconTextColor = getTextColor(context)

                // The options-changed path below uses the same small progress size, so both paths
                // draw an identical widget.
                val size = ProgressRemoteViews.ProgressSize.SMALL

                for (appWidgetId in appWidgetIds) {
                    val views = RemoteViews(context.packageName, R.layout.widget_tiny)

                    ProgressRemoteViews.setBackground(views, R.id.wtBackground, backgroundRes)
                    ProgressRemoteViews.setClickIntent(views, R.id.wtBackground, launchApp)
                    ProgressRemoteViews.setTextAndColor(views, R.id.wtStepsTxt, iconTextColor, currentSteps)
                    ProgressRemoteViews.setProgressImage(
                        views, R.id.wtWidgetIcon, context, size, iconTextColor,
                        genderIcon, progress, isPaused
                    )

                    appWidgetManager.updateAppWidget(appWidgetId, views)
                }
            }
        }
    }

    override fun onAppWidgetOptionsChanged(
        context: Context?, appWidgetManager: AppWidgetManager?,
        appWidgetId: Int, newOptions: Bundle?,
    ) {
        // Only the presence of newOptions is checked; the bundle's contents do not affect what is
        // drawn.
        if (context != null && appWidgetManager != null && newOptions != null) {

            // This mirrors the onUpdate body for a single id. Any change to the views set there
            // has to be repeated here, or a resized widget would look different from an updated
            // one.
            val launchApp = getClickIntent(context)
            val genderIcon: Int = getGenderIcon(context)
            val progress: Float = StepCache.getGoalProgress(context)
            val currentSteps: String = StepCache.getFormattedSteps()
            val isPaused = StepCache.isPaused(context)
            val backgroundRes = getBackgroundRes(context)
            val iconTextColor = getTextColor(context)

            val size = ProgressRemoteViews.ProgressSize.SMALL
            val views = RemoteViews(context.packageName, R.layout.widget_tiny)

            ProgressRemoteViews.setBackground(views, R.id.wtBackground, backgroundRes)
            ProgressRemoteViews.setClickIntent(views, R.id.wtBackground, launchApp)
            ProgressRemoteViews.setTextAndColor(views, R.id.wtStepsTxt, iconTextColor, currentSteps)
            ProgressRemoteViews.setProgressImage(
                views, R.id.wtWidgetIcon, context, size, iconTextColor,
                genderIcon, progress, isPaused
            )

            // This replaces only this one widget's layout; other instances keep what they last
            // received.
            appWidgetManager.updateAppWidget(appWidgetId, views)
        }
    }
}
