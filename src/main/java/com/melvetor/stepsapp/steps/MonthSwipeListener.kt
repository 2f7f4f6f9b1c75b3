/*
 * Handles month swipes with a started flag that it shares with its caller. At swipe start it moves
 * the month one step earlier (left-to-right) or later (any other direction) if the month data
 * allows it. It then refreshes the summary, year chart and trend values and sets the flag. At
 * completion it refreshes the arrows and swipe views, then clears the flag.
 */
package com.melvetor.stepsapp.steps

import com.melvetor.stepsapp.util.SwipeTouchListener
import kotlin.jvm.internal.Ref

class MonthSwipeListener(
    private val started: Ref.BooleanRef,
    private val fragment: StepsFragment
) : SwipeTouchListener.OnSwipeListener {
    override fun onSwipeStarted(direction: SwipeTouchListener.SwipeDirection) {
        fragment.prepareMonthSwipe()

        val monthViewData = fragment.displayData.monthData
        when (direction) {
            SwipeTouchListener.SwipeDirection.fromLeftToRight ->
                if (monthViewData.canSelectOneMonthEarlier()) {
                    monthViewData.selectOneMonthEarlier()
                }
            else ->
                if (monthViewData.canSelectOneMonthLater()) {
                    monthViewData.selectOneMonthLater()
                }
        }

        fragment.updateMonthSummary()
        fragment.updateYearChart(animate = false)
        // Setting the flag keeps onSwipeCompleted from moving the month a second time for the same
        // gesture.
        started.element = true

        fragment.toolbarFragment.updateTrendValues()
    }

    override fun onSwipeCompleted(swipeDirection: SwipeTouchListener.SwipeDirection) {
        // A completion that arrives without a start still moves the month once.
        if (!started.element) {
            onSwipeStarted(swipeDirection)
        }
        fragment.updateMonthArrows()
        fragment.updateMonthSwipeViews()
        // Clearing the flag lets the next gesture's start run its own month change.
        started.element = false
    }
}
