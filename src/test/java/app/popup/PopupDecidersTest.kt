/*
 * Checks when three popups decide to show. The achievement promo counts days that reached the step
 * goal, the weekly popups are limited by day, and the calorie upgrade ad depends on a remote
 * number of days. Each test starts the app with consent through TestHost and saves day rows at
 * whole-day offsets before the start of today in UTC.
 */
package app.popup

import app.prefs.PreferenceKeys
import app.util.DateUtil
import com.melvetor.stepsapp.StepsApp
import com.melvetor.stepsapp.account.LocalUserStore
import com.melvetor.stepsapp.model.DayInterval
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import testing.TestHost

@RunWith(RobolectricTestRunner::class)
class PopupDecidersTest {
    private val app = RuntimeEnvironment.getApplication() as StepsApp

    @Before
    fun start() {
        TestHost.startWithConsent()
    }

    /**
     * With daysAgo 1 the row is saved 86400 seconds before today's start; calories default to 0.
     */
    private fun day(daysAgo: Int, steps: Int, calories: Float = 0f) =
        DayInterval(DateUtil.startOfTodayUtc() - daysAgo * 86400L, steps).apply { this.calories = calories }.save()

    @Test
    fun promoShowsOnceForEachFifthDayThatReachedTheGoal() {
        (1..4).forEach { day(it, 10000) }
        day(5, 9999)
        // The 9999-step day is not counted, which leaves four goal days and no promo.
        assertFalse(PromoAchievementFragment.shouldShowPromo(app))
        day(6, 10000)
        // A further 10000-step day makes five counted days. The next call is false because the
        // promo for those five has already been shown.
        assertTrue(PromoAchievementFragment.shouldShowPromo(app))
        assertEquals(5, PromoAchievementFragment.getAchievedCount())
        assertFalse(PromoAchievementFragment.shouldShowPromo(app))
        // A lower goal counts the day below the old one too: six days, no promo.
        LocalUserStore.save(app, LocalUserStore.get(app).apply { stepsPerDay = 9500 })
        assertFalse(PromoAchievementFragment.shouldShowPromo(app))
    }

    @Test
    fun weeklyPopupsShowAtMostOnceADayAndTheSummaryNeedsStepsLastWeek() {
        // The first call's result is ignored and only uses up today's turn, so the second call
        // must be false.
        WeeklyProgressPopup.shouldShowPopup(app)
        assertFalse(WeeklyProgressPopup.shouldShowPopup(app))
        // A day twenty days back is outside last week, so the summary still has no steps to show.
        day(20, 10000)
        assertFalse(WeeklySummaryPopup.shouldShowPopup(app))
    }

    @Test
    fun calorieUpgradeAdIsForFreeUsersAndOffWithoutItsRemoteDays() {
        day(0, 9000, 400f)
        // No remote config server: its number of days is 0, which turns the ad off and stores nothing.
        assertFalse(ChangeGoalFragment.isUpgradeAdDue(app))
        assertEquals(0L, PreferenceKeys.weekStatsStore().getUpgradeTeaserDueTime(app, 0L))
    }
}
