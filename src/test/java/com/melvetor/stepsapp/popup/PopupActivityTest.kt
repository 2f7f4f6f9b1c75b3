/*
 * Opens each kind of popup in PopupActivity and checks the texts shown for step rows saved
 * beforehand. A popup is opened either through the static helpers the app calls, which start it
 * from a plain host activity, or directly by its popup_mode extra. Each test gets a US default
 * locale, a started app with consent and a fresh host. The helpers drain the main looper so queued
 * view work has run before any assert, and after each tap the test looks at the next activity the
 * popup started.
 */
package com.melvetor.stepsapp.popup

import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.TextView
import app.prefs.PreferenceKeys
import app.util.DateUtil
import com.melvetor.stepsapp.R
import com.melvetor.stepsapp.StepsApp
import com.melvetor.stepsapp.account.LocalUserStore
import com.melvetor.stepsapp.model.DayInterval
import com.melvetor.stepsapp.upgrade.UpgradeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testing.TestHost
import java.time.Duration
import java.util.Calendar
import java.util.Locale

/** Each popup opens in PopupActivity, as the app's code asks for it, with its content for the given data. */
@RunWith(RobolectricTestRunner::class)
class PopupActivityTest {
    private val app = RuntimeEnvironment.getApplication() as StepsApp
    private lateinit var host: Activity

    @Before
    fun start() {
        // The US locale gives the grouping commas in texts such as "8,000", and it makes "United
        // States" the region name the region tests expect.
        Locale.setDefault(Locale.US)
        TestHost.startWithConsent()
        host = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    private fun open(intent: Intent): PopupActivity {
        val popup = Robolectric.buildActivity(PopupActivity::class.java, intent).setup().get()
        // Draining the main looper runs the posted layout and content work before any view is
        // read.
        shadowOf(Looper.getMainLooper()).idle()
        return popup
    }

    /**
     * Takes the next intent the host started and removes it from the queue, so each test opens the
     * popup its own helper call asked for.
     */
    private fun started() = open(shadowOf(host).nextStartedActivity)

    /** The weekly popups are chosen by weekday and hour; their modes as PopupActivity.start opens them. */
    private fun mode(mode: Int) = open(Intent(app, PopupActivity::class.java).putExtra("popup_mode", mode))

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    /**
     * Saves a day row that starts at today's UTC midnight minus whole days. For example, daysAgo 8
     * gives 8 × 86,400 = 691,200 seconds earlier. The Long factor makes the product a Long.
     */
    private fun day(daysAgo: Int, steps: Int, calories: Float = 0f) =
        DayInterval(DateUtil.startOfTodayUtc() - daysAgo * 86400L, steps).apply { this.calories = calories }.save()

    private fun nextStarted(a: Activity) = shadowOf(a).nextStartedActivity

    @Test
    fun trendsTeaserOffersTheUpgrade() {
        PopupActivity.showPopup(host)
        val popup = started()
        assertEquals("Trends", text(popup, R.id.title))
        popup.findViewById<Button>(R.id.button1).performClick()
        assertEquals(UpgradeActivity::class.java.name, nextStarted(popup).component!!.className)
    }

    @Test
    fun sharedResultPraisesTheStepsAndOpensTheFollowLinks() {
        PopupActivity.showStepsResult(PopupActivity.stepsMode, host, 8345)
        val popup = started()
        assertEquals("Impressive!", text(popup, R.id.popup_title))
        // 8,345 steps are praised as more than 8,000.
        assertTrue(text(popup, R.id.popup_message).startsWith("You walked more than 8,000 steps"))
        popup.findViewById<View>(R.id.share_twitter).performClick()
        assertEquals("twitter:///user?screen_name=SampleStudioCrew", nextStarted(popup).data.toString())
    }

    @Test
    fun regionChoiceSetsTheChallengeRegion() {
        PopupActivity.showCountrySelection(host)
        val popup = started()
        assertEquals("Choose your region", text(popup, R.id.title))
        // With the US default locale the first choice reads United States, and tapping it stores
        // "US" and closes the popup.
        popup.findViewById<Button>(R.id.button1).apply { assertEquals("United States", text) }.performClick()
        assertEquals("US", app.challengesManager.region)
        assertTrue(popup.isFinishing)
    }

    @Test
    fun networkRegionFallsBackToTheLocaleWithoutAMobileNetwork() {
        // With no mobile network country, the second choice was blank and stored an empty region.
        PopupActivity.showCountrySelection(host)
        val popup = started()
        popup.findViewById<Button>(R.id.button2).apply { assertEquals("United States", text) }.performClick()
        assertEquals("US", app.challengesManager.region)
    }

    @Test
    fun weeklySummaryComparesWithTheWeekBeforeAndShares() {
        // With yesterday at 12,000 and eight days ago at 8,000, the asserts expect a delta of
        // 12,000 − 8,000 = +4,000. The single day at or over 10,000 gives "1 times".
        day(1, 12000)
        day(8, 8000)
        val popup = mode(3)
        assertEquals("12,000 Steps", text(popup, R.id.weekly_summary_step_count))
        assertEquals("+4,000", text(popup, R.id.weekly_summary_step_count_delta))
        assertEquals("You reached your goal of 10,000 steps 1 times.", text(popup, R.id.weekly_summary_message_text_view))
        popup.findViewById<View>(R.id.share_more).performClick()
        // The share runs after a delay, so 300 ms of looper time pass before the chooser is looked
        // for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        assertEquals(Intent.ACTION_CHOOSER, nextStarted(popup).action)
    }

    @Test
    fun leavingThePopupRightAfterSharingDoesNotCrash() {
        // Closing the popup within 200 ms of a share tap crashed the app when the delayed share ran.
        val controller = Robolectric.buildActivity(PopupActivity::class.java, Intent(app, PopupActivity::class.java).putExtra("popup_mode", 3)).setup()
        shadowOf(Looper.getMainLooper()).idle()
        controller.get().findViewById<View>(R.id.share_more).performClick()
        controller.get().finish()
        // The activity is taken all the way to destroyed before the delayed share gets its turn;
        // 300 ms then covers the 200 ms delay.
        controller.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        // An empty start queue shows the delayed share did nothing once the popup was gone.
        assertNull(nextStarted(controller.get()))
    }

    @Test
    fun weeklyProgressShowsTheShareOfTheWeeklyGoal() {
        // 35,000 steps against a 70,000 weekly goal is 35,000 / 70,000 = 50%.
        day(1, 35000)
        val popup = mode(4)
        assertEquals("50%", text(popup, R.id.weekly_summary_step_count_delta))
        assertEquals("You are at 50% of your weekly goal of 70,000 steps. Keep it up!", text(popup, R.id.weekly_summary_message_text_view))
    }

    @Test
    fun startOpensThePromoWhenTheGoalWasReachedFiveTimes() {
        (20..24).forEach { day(it, 10000) }
        val today = Calendar.getInstance()
        // Marks the weekly progress popup as shown under today's key, which is the day of the year
        // followed directly by the year, so start is left to open the promo.
        PreferenceKeys.weekStatsStore().setWeeklyProgressPopupShown(app, "${today[Calendar.DAY_OF_YEAR]}${today[Calendar.YEAR]}", true)
        PopupActivity.start(host, true)
        val popup = started()
        assertEquals("5 times reached!", text(popup, R.id.title))
    }

    /** A tap at each face's place reaches that face: happy offers 5 stars, neutral asks for feedback, sad is sorry. */
    @Test
    fun ratingFacesSitSideBySideAndEachLeadsToItsChoice() {
        val faces = mapOf(
            R.id.rating_button_happy to "Great! Rate 5 stars",
            R.id.rating_button_indifferent to "What can we do better? Send feedback",
            R.id.rating_button_not_happy to "Sorry to hear that Send feedback"
        )
        // Each face's screen rectangle is read from its own fresh rating popup, since mode(7)
        // opens a new activity for every face.
        val places = faces.keys.map { id -> Rect().also { mode(7).findViewById<View>(id).getGlobalVisibleRect(it) } }
        // Every face must be visible and lie entirely left of the next one with no overlap, so a
        // tap at a face's centre can reach only that face.
        assertTrue(places.toString(), places.all { !it.isEmpty } && places.zipWithNext().all { (a, b) -> a.right <= b.left })
        faces.values.zip(places).forEach { (choice, place) ->
            val popup = mode(7)
            // Down and up share one timestamp, so the pair acts as a tap at the face's centre sent
            // through the activity as a real touch would be.
            val now = SystemClock.uptimeMillis()
            listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach {
                popup.dispatchTouchEvent(MotionEvent.obtain(now, now, it, place.exactCenterX(), place.exactCenterY(), 0))
            }
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(choice, text(popup, R.id.title) + " " + text(popup, R.id.button1))
        }
    }

    @Test
    fun ratingPopupStillOffersFiveStarsAfterRotation() {
        // After a rotation, a happy answer did nothing: no "Rate 5 stars" step.
        val popup = Robolectric.buildActivity(PopupActivity::class.java, Intent(app, PopupActivity::class.java).putExtra("popup_mode", 7))
            .setup().recreate().get()
        shadowOf(Looper.getMainLooper()).idle()
        popup.findViewById<View>(R.id.rating_button_happy).performClick()
        assertEquals("Great! Rate 5 stars", text(popup, R.id.title) + " " + text(popup, R.id.button1))
    }

    @Test
    fun calorieGoalPopupShowsTodayAndChangesTheGoal() {
        // The user is stored as pro before this popup is opened.
        LocalUserStore.save(app, LocalUserStore.get(app).apply { isPro = true })
        day(0, 9000, 420f)
        val popup = mode(6)
        assertEquals("420 kcal", text(popup, R.id.popup_change_gloal_calories))
        assertTrue(text(popup, R.id.popup_change_gloal_message).startsWith("Great! You reached this goal"))
        val plus = popup.findViewById<View>(R.id.popup_daily_goal_stepper).findViewById<View>(R.id.stepper_plus_button)
        val now = SystemClock.uptimeMillis()
        // The stepper's plus button is driven by raw down and up touches at its own top-left
        // corner; the coordinates are in the view's own space.
        plus.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        plus.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0f, 0f, 0))
        // One press of plus leaves the daily calorie goal at 350.
        assertEquals(350, LocalUserStore.get(app).dailyCaloriesGoal)
    }
}
