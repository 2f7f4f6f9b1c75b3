/*
 * Drives the onboarding screen from its measurements step through the upgrade offer to its end,
 * then checks what it leaves in the user store and preferences. Choices are made by clicking the
 * real buttons, and the main looper is advanced after each step change. The final asserts read the
 * stored user back, so a change to the order of the steps or to what each step saves shows up
 * here.
 */
package com.melvetor.stepsapp.onboarding

import android.os.Looper
import android.widget.Button
import android.widget.TextView
import app.prefs.PreferenceKeys
import app.upgrade.ui.UpgradeFragment
import com.google.firebase.FirebaseApp
import com.melvetor.stepsapp.R
import com.melvetor.stepsapp.account.LocalUserStore
import com.melvetor.stepsapp.settings.MeasurementsFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class OnBoardingActivityTest {

    @Test
    @Config(qualifiers = "en-rGB") // outside the US the units row starts on metric
    fun measurementsThenUpgradeOfferThenDone() {
        // Firebase is initialised on the application before the activity is built, since setup()
        // runs the activity's start at once.
        FirebaseApp.initializeApp(RuntimeEnvironment.getApplication())
        val activity = Robolectric.buildActivity(OnBoardingActivity::class.java).setup().get()
        val container = R.id.onboarding_fragment_container
        assertTrue(activity.supportFragmentManager.findFragmentById(container) is MeasurementsFragment)
        activity.findViewById<Button>(R.id.settings_btn_female).performClick()
        activity.findViewById<Button>(R.id.settings_btn_imperial).performClick()
        // The gender choice is stored as soon as it is clicked, before the step is left, so it can
        // be read back here.
        assertFalse(LocalUserStore.get(activity).genderMale)

        activity.findViewById<Button>(R.id.button).performClick()
        // Two seconds of main-looper time let the fragment change and its delayed work run before
        // the next fragment is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertTrue(activity.supportFragmentManager.findFragmentById(container) is UpgradeFragment)
        // No offerings from the store: the offer cannot be bought and says so.
        assertEquals(activity.getString(R.string.Error), activity.findViewById<TextView>(R.id.info).text.toString())
        // The buy button stays on screen but takes no clicks.
        assertFalse(activity.findViewById<Button>(R.id.button).isClickable)

        activity.findViewById<TextView>(R.id.maybe_later).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertTrue(activity.isFinishing)
        // The flag is read with false as the default, so true shows it was actually written.
        assertTrue(PreferenceKeys.premiumStore().isOnboardingFinishedTracked(activity, false))
        assertFalse(LocalUserStore.get(activity).isPro)
        // The choices made on the way are the ones stored with the finished onboarding.
        assertTrue(LocalUserStore.get(activity).isOnboardingFinished)
        assertFalse(LocalUserStore.get(activity).genderMale)
        // The imperial tap replaced the metric start, so metric reads false.
        assertFalse(LocalUserStore.get(activity).metric)
    }
}
