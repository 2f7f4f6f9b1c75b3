/*
 * Handles week swipes through a started flag shared with its caller. At start it moves the
 * selected day one earlier (left-to-right) or later (any other direction) when the week data
 * allows. It then animates the week chart with hour animation but no text animation, refreshes
 * trend values and sets the flag. Completion runs the start step if it was skipped, refreshes
 * swipe and daily views, then clears the flag.
 */
package com.melvetor.stepsapp.steps

import com.melvetor.stepsapp.util.SwipeTouchListener
import kotlin.jvm.internal.Ref

class WeekSwipeListener(
    private val started: Ref.BooleanRef,
    private val fragment: StepsFragment
) : SwipeTouchListener.OnSwipeListener {
    override fun onSwipeStarted(direction: SwipeTouchListener.SwipeDirection) {
        val weekViewData = fragment.displayData.weekData
        when (direction) {
            SwipeTouchListener.SwipeDirection.fromLeftToRight ->
                if (weekViewData.canSelectOneDayEarlier()) {
                    weekViewData.selectOneDayEarlier()
                }
            else ->
                if (weekViewData.canSelectOneDayLater()) {
                    weekViewData.selectOneDayLater()
                }
        }
        fragment.animateWeekChart(animateText = false, hoursAnimation = true)
        started.element = true

        fragment.toolbarFragment.updateTrendValues()
    }

    override fun onSwipeCompleted(swipeDirection: SwipeTouchListener.SwipeDirection) {
        if (!started.element) {
            onSwipeStarted(swipeDirection)
        }
        // barChartAnimated is false only while the two updates below run, then set back to true.
        fragment.barChartAnimated = false
        fragment.updateWeekSwipeViews()
        fragment.updateDailyViews(animate = false)
        fragment.barChartAnimated = true
        // Resetting the flag means the next gesture's start will change the day again.
        started.element = false
    }
}
