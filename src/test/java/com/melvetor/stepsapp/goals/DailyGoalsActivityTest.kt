/*
 * Exercises DailyGoalsActivity as it is reached from a GoalsView: the click on the calories stat
 * starts the activity, and its intent is replayed into a Robolectric controller. Goals change
 * through the plus and minus buttons of each StepperView, pressed with synthetic touch events, and
 * LocalUserStore then holds the values. The controller is paused and stopped before the final
 * values are read. Without isPro, the non-step pickers start UpgradeActivity and leave their goals
 * at the defaults.
 */
package com.melvetor.stepsapp.goals

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.dailygoals.GoalsChallengesFragment
import app.util.UsageTracker.EventNames.ScreenFlowAd
import com.melvetor.stepsapp.R
import com.melvetor.stepsapp.StepsApp
import com.melvetor.stepsapp.account.LocalUserStore
import com.melvetor.stepsapp.upgrade.UpgradeActivity
import com.melvetor.stepsapp.view.GoalsView
import com.melvetor.stepsapp.view.StepperView
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import testing.TestHost

@RunWith(RobolectricTestRunner::class)
class DailyGoalsActivityTest {
    private val app = RuntimeEnvironment.getApplication() as StepsApp

    @Before
    fun start() {
        TestHost.startWithConsent()
    }

    /** The main screen's goals view, as StepsFragment makes it clickable, opens the daily goals. */
    private fun openFromGoalsView(): ActivityController<DailyGoalsActivity> {
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val goalsView = GoalsView(host)
        // The stats are filled in before the click, and the click on the calories stat must start
        // DailyGoalsActivity, as the assert below checks.
        goalsView.updateStats(120, 900, 600, false, false, GoalsView.StatStyle.Circle, true)
        goalsView.caloriesStatView.performClick()
        val intent = shadowOf(host).nextStartedActivity
        assertEquals(DailyGoalsActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(DailyGoalsActivity::class.java, intent).setup()
    }

    /**
     * Dispatches a down and an up event at the same point and time, a tap, rather than calling
     * performClick, so the button's own touch handling runs. The plus button is pressed unless
     * another button is given.
     */
    private fun press(goals: DailyGoalsActivity, stepper: Int, button: Int = R.id.stepper_plus_button) {
        val view = goals.findViewById<StepperView>(stepper).findViewById<View>(button)
        val now = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0f, 0f, 0))
    }

    @Test
    fun changedGoalsAreKeptInTheUserStore() {
        // Pro unlocks the calories and duration pickers, which without it start UpgradeActivity.
        LocalUserStore.save(app, LocalUserStore.get(app).apply { isPro = true })
        val controller = openFromGoalsView()
        val goals = controller.get()
        press(goals, R.id.dailyGoalStepsPicker)
        // One plus step from the default 10000 gives 10500, which is already stored before the
        // screen pauses.
        assertEquals(10500, LocalUserStore.get(app).stepsPerDay)
        press(goals, R.id.dailyGoalCaloriesPicker)
        press(goals, R.id.dailyGoalDurationPicker, R.id.stepper_minus_button)
        controller.pause().stop()
        val user = LocalUserStore.get(app)
        assertEquals(10500, user.stepsPerDay)
        // Calories rise one step from the default 300 to 325.
        assertEquals(325, user.dailyCaloriesGoal)
        assertEquals(1500, user.dailyDurationGoal)
    }

    @Test
    fun loweringAGoalNotInTheListStepsBelowTheDefault() {
        // A stored goal that is not one of the steps jumped to 60000 on minus instead of going below 10000.
        LocalUserStore.save(app, LocalUserStore.get(app).apply { stepsPerDay = 12345 })
        val controller = openFromGoalsView()
        press(controller.get(), R.id.dailyGoalStepsPicker, R.id.stepper_minus_button)
        controller.pause().stop()
        // 12345 is not a step value, so minus lands on the step below the default 10000, which is
        // 9500.
        assertEquals(9500, LocalUserStore.get(app).stepsPerDay)
    }

    @Test
    fun withoutProTheOtherGoalsOpenTheUpgradeAndStayUnchanged() {
        val controller = openFromGoalsView()
        val goals = controller.get()
        press(goals, R.id.dailyGoalCaloriesPicker)
        // The press opens the upgrade screen instead of changing the goal.
        assertEquals(UpgradeActivity::class.java.name, shadowOf(goals).nextStartedActivity.component!!.className)
        controller.pause().stop()
        assertEquals(300, LocalUserStore.get(app).dailyCaloriesGoal)
    }

    @Test
    fun goalsTabShowsTheDailyGoals() {
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // As MainActivity.openGoals shows it when the goals tab is chosen.
        host.supportFragmentManager.beginTransaction()
            .add(android.R.id.content, GoalsChallengesFragment.newInstance(false, ScreenFlowAd.GOALS_SETTING)).commitNow()
        shadowOf(Looper.getMainLooper()).idle()
        // The goals tab shows the step stepper at the default 10000, formatted with a grouping
        // separator.
        assertEquals("10,000", host.findViewById<TextView>(R.id.stepperValueLabel).text.toString())
    }
}
