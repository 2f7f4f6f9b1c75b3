/*
 * Shows a grid of seven columns whose cells come from a CalendarAdapter. The view keeps no state
 * of its own. Each setter passes its value to that single adapter: the start date, the selected
 * interval, the callback and the available height.
 */
package com.melvetor.stepsapp.view.calendar

import android.content.Context
import android.util.AttributeSet
import android.widget.GridView
import com.melvetor.stepsapp.model.DayInterval
import java.util.Date

class CalendarView(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : GridView(context, attrs, defStyleAttr) {

    private val adapter: CalendarAdapter

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    init {
        numColumns = 7
        adapter = CalendarAdapter(context)
        setAdapter(adapter)
    }

    fun setAvailableHeight(height: Int) {
        adapter.setWidth(height)
    }

    fun setCallback(callback: CalendarViewCallback) {
        adapter.setCallback(callback)
    }

    fun setSelectedDayInterval(dayInterval: DayInterval?) {
        adapter.setSelectedInterval(dayInterval)
    }

    fun setStartDate(startDate: Date) {
        adapter.setDate(startDate)
    }

    /**
     * The caller implements this and hands it to the adapter through setCallback; the selected
     * interval it receives may be null.
     */
    interface CalendarViewCallback {
        fun onReset()

        fun onDayIntervalSelected(dayInterval: DayInterval?)
    }
}
