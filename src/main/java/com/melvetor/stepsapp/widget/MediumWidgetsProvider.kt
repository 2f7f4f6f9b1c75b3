/*
 * Renders the medium widget, which adds calories, distance and duration rows and a progress image
 * to the step count. onUpdate reads every value from StepCache and the base provider once. It then
 * builds one widget_medium RemoteViews per widget id and pushes it with updateAppWidget.
 */
package com.melvetor.stepsapp.widget

import android.appwidget.AppWidgetManager
import android.content.Context
import android.widget.RemoteViews
import analytics2.StepCache
import app.util.ProgressRemoteViews
import com.melvetor.stepsapp.R
import app.widget.BaseWidgetProvider

class MediumWidgetsProvider : BaseWidgetProvider() {

    override fun onUpdate(
        context: Context?, appWidgetManager: AppWidgetManager?, appWidgetIds: IntArray?,
    ) {
        // Nothing is drawn when any argument is null or when no ids are passed.
        if (context != null && appWidgetManager != null && appWidgetIds != null) {
            if (appWidgetIds.isNotEmpty()) {
                val launchApp = getClickIntent(context)
                val genderIcon: Int = getGenderIcon(context)
                val currentSteps: String = StepCache.getFormattedSteps()
                // Each of these formatted readings carries a separate value and unit.
                // setValueWithUnit writes them into their own text views beside an icon that uses
                // the shared text colour.
                val currentCalories = StepCache.getFormattedCalories(context)
                val currentDistance = StepCache.getFormattedDistance(context)
                val currentDuration = StepCache.getFormattedDuration(context)
                val progress: Float = StepCache.getGoalProgress(context)
                val iconTextColor = getTextColor(context)
                val backgroundRes = getBackgroundRes(context)
                val isPaused = StepCache.isPaused(context)

                // The medium layout uses the small progress image, while the small widget asks for
                // the large one.
                val size = ProgressRemoteViews.ProgressSize.SMALL

                for (appWidgetId in appWidgetIds) {
                    val views = RemoteViews(context.packageName, R.layout.widget_medium)

                    // Tapping anywhere on the background fires the launch intent. Text and icons
                    // all use one colour so they match the chosen background.
                    ProgressRemoteViews.setBackground(views, R.id.wmBackground, backgroundRes)
                    ProgressRemoteViews.setClickIntent(views, R.id.wmBackground, launchApp)
                    ProgressRemoteViews.setTextAndColor(views, R.id.wmStepsTxt, iconTextColor, currentSteps)
                    ProgressRemoteViews.setValueWithUnit(
                        views, R.id.wmCaloriesIcon, R.id.wmCaloriesValueTxt,
                        R.id.wmCaloriesUnitTxt, iconTextColor,
                        currentCalories.value, currentCalories.unit
                    )
                    ProgressRemoteViews.setValueWithUnit(
                        views, R.id.wmDistanceIcon, R.id.wmDistanceValueTxt,
                        R.id.wmDistanceUnitTxt, iconTextColor,
                        currentDistance.value, currentDistance.unit
                    )
                    ProgressRemoteViews.setValueWithUnit(
                        views, R.id.wmDurationIcon, R.id.wmDurationValueTxt,
                        R.id.wmDurationUnitTxt, iconTextColor,
                        currentDuration.value, currentDuration.unit
                    )
                    // Takes the progress value and pause flag read above, together with the text
                    // colour and the gender icon.
                    ProgressRemoteViews.setProgressImage(
                        views, R.id.wmWidgetIcon, context, size, iconTextColor,
                        genderIcon, progress, isPaused
                    )

                    // This replaces the instance's whole remote layout, so every view above must
                    // be set on each pass.
                    appWidgetManager.updateAppWidget(appWidgetId, views)
                }
            }
        }
    }
}
