/*
 * Shows the main screen over step rows written to the database before it starts, and checks the
 * totals on the day, month and year views as well as the bottom tabs. The setup writes day, month
 * and year-start rows, makes StepCache read the day again and waits for it, then builds the
 * activity. Every click is followed by three seconds of main-looper time. Visible texts are
 * gathered by walking the view tree, so the asserts see only what is on screen.
 */
package com.melvetor.stepsapp.steps

import analytics2.StepCache
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.dailygoals.GoalsChallengesFragment
import app.ui.YearPickerFragment
import app.util.DateUtil
import com.melvetor.stepsapp.R
import com.melvetor.stepsapp.StepsApp
import com.melvetor.stepsapp.model.DayInterval
import com.melvetor.stepsapp.model.MonthInterval
import com.melvetor.stepsapp.view.calendar.CalendarView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import settingsui.SettingsFragment
import testing.TestHost
import java.util.concurrent.TimeUnit
import java.util.Calendar
import java.util.TimeZone

/** The main screen as the app opens it after consent, over steps stored in the step database. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * The previous calendar year in the default time zone, for the rows stored in January and at
     * the year's start.
     */
    private val lastYear = Calendar.getInstance().get(Calendar.YEAR) - 1
    private lateinit var activity: MainActivity

    @Before
    fun start() {
        val app = TestHost.startWithConsent()
        val today = DateUtil.startOfTodayUtc()
        // Today gets 4,321 steps and 250 kcal, and yesterday gets 2,000.
        DayInterval(today, 4321).apply { calories = 250f }.save()
        DayInterval(today - DayInterval.DAY_INTERVAL, 2000).save()
        // This month's total is 6,321, and last year's year-start row holds 600,000; the year
        // picker's overall figure is their sum.
        MonthInterval(DateUtil.truncateTo(DateUtil.Granularity.MONTH, today * 1000)).apply { steps = 6321 }.save()
        // 15 January of last year at UTC midnight, in seconds; clear() resets every field first,
        // so no time of day remains.
        val january = Calendar.getInstance(TimeZone.getTimeZone("UTC")).apply { clear(); set(lastYear, 0, 15) }.timeInMillis / 1000
        DayInterval(january, 600_000).save()
        MonthInterval(DateUtil.yearStartUtc(lastYear)).apply { steps = 600_000 }.save()
        // StepCache keeps the day it read first (a fresh process reads the rows above); the rollover reads it anew.
        StepCache.checkDayRollover(false)
        // Polls up to 200 times, 10 ms apart, running the main looper, until the cache holds
        // today's 4,321; the setup then carries on either way.
        repeat(200) { if (StepCache.steps != 4321) { Thread.sleep(10); ShadowLooper.idleMainLooper() } }
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
    }

    private fun idle() = ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)

    /**
     * A view that is not VISIBLE drops its whole subtree. A TextView, buttons included, gives its
     * text, and any other group recurses into its children in order.
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun shown() = texts(activity.window.decorView)

    private fun click(id: Int) {
        activity.findViewById<View>(id).performClick()
        idle()
    }

    @Test
    fun storedStepsShowForTodayAndTheDayBefore() {
        // Today's count shows with a grouping comma, and the calories text begins with 250.
        assertTrue(shown().toString(), "4,321" in shown() && shown().any { it.startsWith("250") })
        click(R.id.arrow_previous_day)
        assertTrue(shown().toString(), "2,000" in shown())
        click(R.id.buttonMonth)
        // One calendar shows, this month's, with every week of it laid out inside its height.
        val shownCalendars = listOf(R.id.calendarLayoutViewOne, R.id.calendarLayoutViewTwo, R.id.calendarLayoutViewThree)
            .map { activity.findViewById<CalendarView>(it) }.filter { it.isShown }
        assertEquals(1, shownCalendars.size)
        val calendar = shownCalendars[0]
        // The adapter is read for 42 cells, six rows of seven days; empty cells give null.
        val days = (0 until 42).map { calendar.adapter.getItem(it) as DayInterval? }
        assertTrue(days.any { it?.timestamp == DateUtil.startOfTodayUtc() })
        // Child views exist only from firstVisiblePosition on, so the adapter index of the last
        // real day is shifted by it to find that day's child view.
        val lastDay = calendar.getChildAt(days.indexOfLast { it != null } - calendar.firstVisiblePosition)
        // The last day's cell must have height and end inside the calendar, so no week is cut off.
        assertTrue("${calendar.height} ${lastDay?.bottom}", lastDay != null && lastDay.height > 0 && lastDay.bottom <= calendar.height)
        click(R.id.buttonDay)
    }

    @Test
    fun bottomTabsSwitchTheScreen() {
        click(R.id.menu_goals)
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.fragmentContainerView) is GoalsChallengesFragment)
        click(R.id.menu_settings)
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.fragmentContainerView) is SettingsFragment)
        click(R.id.menu_steps)
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.fragmentContainerView) is StepsFragment)
    }

    @Test
    fun yearPickerShowsTheTotals() {
        click(R.id.buttonMonth)
        click(R.id.buttonChooseYear)
        val picker = activity.supportFragmentManager.findFragmentByTag("year_picker_fragment") as YearPickerFragment
        val info = picker.requireView().findViewById<TextView>(R.id.info).text.toString()
        // 600,000 from last year plus 6,321 from this year gives the overall 606,321.
        assertTrue(info, info.startsWith("606,321 "))
        val rows = texts(picker.requireView())
        assertTrue(rows.toString(), rows.containsAll(listOf("$lastYear", "600,000", "6,321")))
        val list = picker.requireView().findViewById<RecyclerView>(R.id.year_list)
        // Tapping the first year row closes the picker.
        list.getChildAt(0).performClick()
        idle()
        assertNull(activity.supportFragmentManager.findFragmentByTag("year_picker_fragment"))
    }
}
