/*
 * Exercises the step interval models saved through DBFlow: hour and day rows, month totals summed
 * over a year, the month average, and a database file written with an older table layout.
 * FlowManager is initialised with AppDatabase before each test, so every test works on the
 * database the models use. Times are Unix seconds. monthStart builds the first instant of a month
 * in UTC, and the tests place rows at those starts or at offsets from them.
 */
package app.database

import app.prefs.PreferenceKeys
import app.util.DateUtil
import app.util.StepsQuery
import com.melvetor.stepsapp.model.DayInterval
import com.melvetor.stepsapp.model.HourInterval
import com.melvetor.stepsapp.model.MonthInterval
import com.raizlabs.android.dbflow.config.FlowManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.GregorianCalendar
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class StepDatabaseTest {

    @Before
    fun openDatabase() {
        FlowManager.init(RuntimeEnvironment.getApplication(), AppDatabase())
    }

    /**
     * Clears the calendar so no current-time fields remain, then sets the zero-based month (month
     * 3 becomes 2) and day 1, and divides the milliseconds by 1000 to get seconds.
     */
    private fun monthStart(year: Int, month: Int) =
        GregorianCalendar(TimeZone.getTimeZone("UTC")).apply { clear(); set(year, month - 1, 1) }.timeInMillis / 1000

    @Test
    fun hoursAndDaysAreStoredAndReadBack() {
        val day = monthStart(2023, 3)
        // One HOUR_INTERVAL past the day's start is the day's second hour, which is why hours[1]
        // is read below.
        val hour = HourInterval.getIntervalOrCreateNew(day + HourInterval.HOUR_INTERVAL)
        hour.increaseIntervalBy(600, 30f, 450f, 0.75f)
        hour.save()
        DayInterval(day, 600).save()

        val stored = HourInterval.getIntervalOrCreateNew(day + HourInterval.HOUR_INTERVAL)
        assertEquals(listOf(600, 30f, 450f), listOf(stored.steps, stored.calories, stored.distance))
        // The day's hour list has 24 entries even though only one hour row was saved, and their
        // steps sum to the 600 saved.
        val hours = DayInterval.getDayIntervalOrNull(day).hours
        assertEquals(24, hours.size)
        assertEquals(600, hours[1].steps)
        assertEquals(600, hours.sumOf { it.steps })

        // Removing the span from the day's start to one DAY_INTERVAL later deletes the saved hour,
        // which leaves no hour rows at all.
        HourInterval.removeHoursBetween(day, day + DayInterval.DAY_INTERVAL)
        assertTrue(HourInterval.getAllHours().isEmpty())
    }

    @Test
    fun monthsSumUpToTheYear() {
        listOf(monthStart(2022, 12) to 1000, monthStart(2023, 1) to 2000, monthStart(2023, 6) to 3000,
            monthStart(2024, 1) to 4000).forEach { (start, steps) ->
            MonthInterval(start).apply { this.steps = steps }.save()
        }

        // Only the 2000 and 3000 rows start inside the year. The 1000 row starts the month before,
        // and the 4000 row, at the next year's start, is not counted, so the sum is 2000 + 3000 =
        // 5000.
        assertEquals(5000, StepsQuery.sumStepsBetweenDates(DateUtil.yearStartUtc(2023), DateUtil.yearStartUtc(2024)))
        // The year's list has twelve entries in calendar order, and months without a row come back
        // with 0 steps.
        val months = MonthInterval.getMonthStatsForYear(2023)
        assertEquals(12, months.size)
        assertEquals(listOf(2000, 0, 0, 0, 0, 3000, 0, 0, 0, 0, 0, 0), months.map { it.steps })
        // getMonthInterval takes a one-based month, so 6 reads the 3000-step row.
        assertEquals(3000, MonthInterval.getMonthInterval(6, 2023).steps)
    }

    @Test
    fun monthAverageCountsFromTheFirstLoggedDay() {
        // In the first month of use the month's average steps were divided by every day of the month so far.
        PreferenceKeys.premiumStore().setFirstInstallDate(RuntimeEnvironment.getApplication(), System.currentTimeMillis())
        // getToday's timestamp is in seconds; it keys the day row and, scaled to milliseconds for
        // truncateTo, the month row.
        val today = DayInterval.getToday().timestamp
        DayInterval(today, 1000).save()
        MonthInterval(DateUtil.truncateTo(DateUtil.Granularity.MONTH, today * 1000)).apply { steps = 1000 }.save()

        // Today is the first logged day, so one day counts (on the 1st of a month the old reading counts one day too).
        val month = MonthInterval.getAllMonths().single()
        assertEquals(1000f, month.stepsAverage)
    }

    @Test
    fun anOlderFileGetsTheTimestampColumns() {
        // Creates AppDatabase.db directly, with four interval tables that have no updatedTimestamp
        // column, and sets its version to 1. The save and read below pass only if opening the file
        // adds that column.
        RuntimeEnvironment.getApplication().openOrCreateDatabase("AppDatabase.db", 0, null).use { db ->
            listOf("MinimumInterval", "HourInterval", "DayInterval", "MonthInterval").forEach {
                db.execSQL("CREATE TABLE `$it`(`timestamp` INTEGER PRIMARY KEY, `steps` INTEGER, `activeMinutes` INTEGER, " +
                    "`calories` REAL, `distance` REAL, `hour` INTEGER, `dayWeek` INTEGER, `dayMonth` INTEGER, " +
                    "`month` INTEGER, `year` INTEGER, `totalStepsSinceReboot` INTEGER)")
            }
            db.version = 1
        }
        HourInterval(3600, 12).apply { updatedTimestamp = 7200 }.save()
        assertEquals(7200, HourInterval.getIntervalOrCreateNew(3600).updatedTimestamp)
    }
}
