/*
 * Fills StepsApp.offerings by hand: a default offering holds a yearly package, and a monthly-trial
 * offering holds a monthly one. The test then opens UpgradeActivity and checks the strings it
 * builds from their prices, which are the trial button label, the trial info with the monthly
 * price and the yearly button with the annual price. Clicking the monthly button with Purchases
 * configured but no store to buy from must leave the user without premium and the screen open. The
 * offerings sit in a static field, so clearOfferings resets it after each test.
 */
package com.melvetor.stepsapp.upgrade

import android.os.Looper
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import com.android.billingclient.api.SkuDetails
import com.melvetor.stepsapp.R
import com.melvetor.stepsapp.StepsApp
import com.melvetor.stepsapp.account.LocalUserStore
import com.revenuecat.purchases.Offering
import com.revenuecat.purchases.Offerings
import com.revenuecat.purchases.Package
import com.revenuecat.purchases.Purchases
import com.revenuecat.purchases.PurchasesConfiguration
import com.revenuecat.purchases.models.StoreProduct
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UpgradeActivityTest {

    /**
     * SkuDetails parses this JSON. The price text is what the screen shows, and micros are a
     * millionth of a unit, so 1_990_000 is 1.99 EUR.
     */
    private fun product(id: String, price: String, micros: Long) = StoreProduct(id, SkuDetails(
        """{"productId":"$id","type":"subs","price":"$price","price_amount_micros":$micros,"price_currency_code":"EUR"}"""))

    @After
    fun clearOfferings() {
        StepsApp.offerings = null
    }

    @Test
    fun showsTheOfferAndAPurchaseEndsUnpaid() {
        // Purchases gets a configured shared instance, so the purchase the click starts has
        // something to run on.
        Purchases.configure(PurchasesConfiguration.Builder(RuntimeEnvironment.getApplication(), "test").build())
        val monthly = Package("\$rc_monthly", product("stepsapp_pedometer_premium_1_monthtrial_tier1", "€1.99", 1_990_000))
        val annual = Package("\$rc_annual", product("stepsapp_pedometer_premium_1_year", "€9.99", 9_990_000))
        StepsApp.offerings = Offerings(
            Offering("default", listOf(annual)),
            mapOf("monthly_trial_tier1" to Offering("monthly_trial_tier1", listOf(monthly))),
        )

        val activity = Robolectric.buildActivity(UpgradeActivity::class.java).setup().get()
        val monthButton = activity.findViewById<FrameLayout>(R.id.month_container).findViewById<Button>(R.id.button)
        assertEquals(activity.getString(R.string.start_free_trial), monthButton.text.toString())
        assertEquals(activity.getString(R.string.trial_info, "€1.99"), activity.findViewById<TextView>(R.id.info).text.toString())
        assertEquals(activity.getString(R.string.or_per_year, "€9.99"),
            activity.findViewById<FrameLayout>(R.id.year_container).findViewById<Button>(R.id.button).text.toString())

        monthButton.performClick()
        // Idling the main looper lets the purchase callbacks run before the checks, so the asserts
        // see the settled outcome.
        shadowOf(Looper.getMainLooper()).idle()

        assertFalse(activity.hasPremium())
        assertFalse(LocalUserStore.get(activity).isPro)
        assertFalse(activity.isFinishing)
    }
}
