/*
 * Puts the given AnimationDrawable into the goal image view and sets the active daily chart's
 * animation duration. It then posts a delayed task to the main looper for that same duration. When
 * the task runs, it plays the goal icon animation only if the selected day index is 6. All view
 * and data access goes through the constructor's fragment.
 */
package com.melvetor.stepsapp.steps

import android.graphics.drawable.AnimationDrawable
import android.os.Handler
import android.os.Looper
import androidx.appcompat.widget.AppCompatImageView
import com.melvetor.stepsapp.ViewIds
import com.melvetor.stepsapp.view.DailyView
import com.melvetor.stepsapp.view.chart.ChartConstants

class AnimationStartAction(
    private val fragment: StepsFragment,
    private val drawable: AnimationDrawable
) : (StepsFragment) -> Unit {

    override fun invoke(it: StepsFragment) {
        applyAnimation(it)
    }

    private fun applyAnimation(it: StepsFragment) {
        fragment.view?.findViewById<AppCompatImageView>(ViewIds.animation_goal)
                ?.setImageDrawable(drawable)
        // The cast throws ClassCastException if the swipe listener's active view is not a
        // DailyView.
        val currentView: DailyView =
                fragment.swipeTouchListenerDaily.activeView as DailyView
        currentView.circularChartView.animationDuration = ChartConstants.ANIMATION_DURATION
        // Run the goal animation once the chart animation has finished.
        Handler(Looper.getMainLooper())
                .postDelayed(
                        { startAnimationOnLastDay(fragment, drawable) },
                        ChartConstants.ANIMATION_DURATION.toLong())
    }

    private fun startAnimationOnLastDay(
        fragment: StepsFragment,
        drawable: AnimationDrawable
    ) {
        // Show the animation only when the last day of the week is selected.
        val currentWeekIndex: Int = fragment.displayData.weekData.currentDayIndex
        // Index 6 is the last slot of a seven-day week counted from 0, so indices 0 to 5 leave the
        // icon still.
        if (currentWeekIndex == 6) {
            fragment.animateGoalIcon(drawable)
        }

    }
}
