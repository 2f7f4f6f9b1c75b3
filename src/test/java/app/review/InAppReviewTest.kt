/*
 * Checks the in-app review prompt: the main screen routing to the rating popup on a good day, and
 * getPromptMode's step threshold and the wait between prompts. startWithStepsToday starts the app
 * with consent, backdates the install, saves today's steps and waits until StepCache reports them.
 * That way each decision sees the step count the test set.
 */
package app.review

import android.content.Context
import android.os.Looper
import analytics2.StepCache
import app.popup.WeeklyProgressPopup
import app.prefs.PreferenceKeys
import app.util.DateUtil
import com.melvetor.stepsapp.R
import com.melvetor.stepsapp.StepsApp
import com.melvetor.stepsapp.model.DayInterval
import com.melvetor.stepsapp.popup.PopupActivity
import com.melvetor.stepsapp.rating.RatingPopupFragment
import com.melvetor.stepsapp.steps.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testing.TestHost
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class InAppReviewTest {

    private fun startWithStepsToday(steps: Int): StepsApp {
        val app = TestHost.startWithConsent()
        // Installed eight days ago: past the remote default of seven days before a first prompt.
        PreferenceKeys.premiumStore().setFirstInstallDate(app, System.currentTimeMillis() - 8L * 86_400_000L)
        DayInterval(DateUtil.startOfTodayUtc(), steps).save()
        // After checkDayRollover, the loop idles the main looper and sleeps 100 ms up to 50 times
        // until the cached steps match. The assertion fails if they never do.
        StepCache.checkDayRollover(false)
        repeat(50) { if (StepCache.steps != steps) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(100) } }
        assertEquals(steps, StepCache.steps)
        return app
    }

    @Test
    fun mainScreenOpensTheRatingPopupOnAGoodDay() {
        val app = startWithStepsToday(8000)
        // The mid-week popup comes before the rating; on its day and hour, it has had its turn today (the weekly
        // summary needs steps in the week before today, and there are none).
        WeeklyProgressPopup.shouldShowPopup(app)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Two seconds of main-looper time let pending main-thread work run before the started
        // activities are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        // Drains the started activities until one targets PopupActivity; first throws if none
        // does, which fails the test.
        val popup = generateSequence { shadowOf(main).nextStartedActivity }.first { it.component?.className == PopupActivity::class.java.name }
        // Starting PopupActivity with that intent lets the test check which fragment it put into
        // popup_container.
        val activity = Robolectric.buildActivity(PopupActivity::class.java, popup).setup().get()
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.popup_container) is RatingPopupFragment)
    }

    @Test
    fun promptNeedsFiveThousandStepsAndThenWaitsTheRemoteInterval() {
        val app = startWithStepsToday(4999)
        // 4999 steps is one short of the threshold, so there is no prompt and no rating timestamp
        // is written.
        assertEquals(InAppReview.PromptMode.NONE, InAppReview.getPromptMode(app))
        assertEquals(0L, PreferenceKeys.premiumStore().getRatingTimestamp(app, 0L))
        // After a restart with 5000 steps, the first call gives STEPS_APP. The immediate second
        // call is NONE because the prompt just given starts the wait.
        startWithStepsToday(5000)
        assertEquals(InAppReview.PromptMode.STEPS_APP, InAppReview.getPromptMode(app))
        assertEquals(InAppReview.PromptMode.NONE, InAppReview.getPromptMode(app))
        // Moving the stored rating time 31 days back puts it past the wait, so the prompt is due
        // again.
        PreferenceKeys.premiumStore().setRatingTimestamp(app, System.currentTimeMillis() - 31L * 86_400_000L)
        assertEquals(InAppReview.PromptMode.STEPS_APP, InAppReview.getPromptMode(app))
    }
}
