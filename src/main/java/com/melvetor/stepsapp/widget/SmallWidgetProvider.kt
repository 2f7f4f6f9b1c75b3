/*
 * Renders the small widget: the step count plus a large progress image built from the goal
 * progress, the pause flag and the gender icon. onUpdate reads these values once, then fills a
 * widget_small RemoteViews for each id and hands it to AppWidgetManager.
 */
package com.melvetor.stepsapp.widget

import android.appwidget.AppWidgetManager
import android.content.Context
import android.widget.RemoteViews
import analytics2.StepCache
import app.util.ProgressRemoteViews
import com.melvetor.stepsapp.R
import app.widget.BaseWidgetProvider

class SmallWidgetProvider : BaseWidgetProvider() {

    override fun onUpdate(
        context: Context?, appWidgetManager: AppWidgetManager?, appWidgetIds: IntArray?,
    ) {
        // A null argument or an empty id array leaves the widgets untouched.
        if (context != null && appWidgetManager != null && appWidgetIds != null) {
            if (appWidgetIds.isNotEmpty()) {
                val launchApp = getClickIntent(context)
                val genderIcon: Int = getGenderIcon(context)
                val progress: Float = StepCache.getGoalProgress(context)
                val currentSteps: String = StepCache.getFormattedSteps()
                val isPaused = StepCache.isPaused(context)
                val backgroundRes = getBackgroundRes(context)
                val iconTextColor = getTextColor(context)

                // This widget picks the large progress image, unlike the tiny and medium widgets,
                // which use the small one.
                val size = ProgressRemoteViews.ProgressSize.LARGE

                for (appWidgetId in appWidgetIds) {
                    val views = RemoteViews(context.packageName, R.layout.widget_small)

                    ProgressRemoteViews.setBackground(views, R.id.wsBackground, backgroundRes)
                    ProgressRemoteViews.setClickIntent(views, R.id.wsBackground, launchApp)
                    ProgressRemoteViews.setTextAndColor(views, R.id.wsStepsTxt, iconTextColor, currentSteps)
                    ProgressRemoteViews.setProgressImage(
                        views, R.id.wsWidgetIcon, context, size, iconTextColor,
                        genderIcon, progress, isPaused
                    )

                    // Each id gets its own fully set views object because updateAppWidget replaces
                    // the layout as a whole.
                    appWidgetManager.updateAppWidget(appWidgetId, views)
                }
            }
        }
    }
}
