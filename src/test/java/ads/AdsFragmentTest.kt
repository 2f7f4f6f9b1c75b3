/*
 * Robolectric tests of the main screen's banner slot. mainScreen moves the install date two days
 * back, can mark the user as pro, builds MainActivity, and waits out the banner delay. The tests
 * then check the in-house upgrade banner, that pro users see no ads, and the consent state sent
 * for a Czech locale.
 */
package ads

import android.content.Context
import android.view.View
import app.prefs.PreferenceKeys
import com.melvetor.stepsapp.R
import com.melvetor.stepsapp.StepsApp
import com.melvetor.stepsapp.account.LocalUserStore
import com.melvetor.stepsapp.steps.MainActivity
import com.melvetor.stepsapp.upgrade.UpgradeActivity
import com.taltator.addapptr.AdNetwork
import com.taltator.addapptr.NonIABConsent
import com.taltator.addapptr.internal.ConsentHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import testing.TestHost
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "xxhdpi") // a screen that gets the banner placement
class AdsFragmentTest {

    /** The main screen on a day after the install day (no ads on that day), once its banner delay has passed. */
    private fun mainScreen(pro: Boolean): MainActivity {
        val app = TestHost.startWithConsent()
        // Two days back puts today past the install day, so the banner is allowed.
        PreferenceKeys.premiumStore().setFirstInstallDate(app, System.currentTimeMillis() - TimeUnit.DAYS.toMillis(2))
        // Saved before the activity is built, so the main screen reads the pro flag when it
        // starts.
        if (pro) LocalUserStore.save(app, LocalUserStore.get(app).apply { isPro = true })
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Real time passes here, then the looper runs what came due. This lets the banner delay
        // run out.
        Thread.sleep(2500)
        ShadowLooper.idleMainLooper()
        return main
    }

    @Test
    fun theBannerSlotShowsTheInHouseUpgradeBannerWhenNoAdLoads() {
        val main = mainScreen(pro = false)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.adsBanner).visibility)
        // The banner is a fragment inside the adsBanner container; its view holds both the ad view
        // and the in-house banner.
        val banner = main.supportFragmentManager.findFragmentById(R.id.adsBanner)!!.requireView()
        // With no ad loaded in the test, the ad view stays gone and the in-house upgrade banner
        // fills the slot.
        assertEquals(View.GONE, banner.findViewById<View>(R.id.ad).visibility)
        val inHouse = banner.findViewById<View>(R.id.inhousebanner)
        assertEquals(View.VISIBLE, inHouse.visibility)

        // Clicking the in-house banner must start UpgradeActivity.
        inHouse.performClick()
        assertEquals(UpgradeActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun aProUserSeesNoAds() {
        val main = mainScreen(pro = true)
        // For a pro user the container is gone and no banner fragment is added at all.
        assertEquals(View.GONE, main.findViewById<View>(R.id.adsBanner).visibility)
        assertNull(main.supportFragmentManager.findFragmentById(R.id.adsBanner))
    }

    @Test
    @Config(qualifiers = "cs-rCZ-xxhdpi")
    fun aCzechUserWhoTurnedPersonalizedAdsOffIsNotSentAsConsenting() {
        // A user in Czechia who had turned personalized ads off still got personalized ads.
        PreferenceKeys.appStore().setPersonalizedAdsEnabled(RuntimeEnvironment.getApplication(), false)
        // The switch is turned off before mainScreen starts the app, so the consent is worked out
        // with personalized ads already off.
        mainScreen(pro = false)
        // The Czech locale has to require consent, and DFP must then get WITHHELD rather than a
        // granted consent.
        assertTrue("no consent asked for", ConsentHelper.isConsentRequired())
        assertEquals(NonIABConsent.WITHHELD, ConsentHelper.getConsentForNetwork(AdNetwork.DFP))
    }
}
