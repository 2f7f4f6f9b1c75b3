/*
 * Shows an upgrade screen with a monthly trial button and, when an offering exists, a yearly
 * button, and takes each purchase attempt through its loading and result states. onCreate picks a
 * layout from the "event" extra, wires the buttons, attaches an UpgradeFragment and calls
 * updatePrices, which fills labels and the yearly saving from PurchaseManager.helper offerings. A
 * tap records the tapped container in selectedView, puts that button into loading, deactivates the
 * other one and calls purchase. The onNotPro and onProConfirmed overrides then run timed Handler
 * chains on selectedView that either restore the buttons or finish the activity.
 */
package com.melvetor.stepsapp.upgrade

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import app.upgrade.ui.PurchaseManager
import app.upgrade.ui.UpgradeFragment
import app.util.UsageTracker.EventNames
import app.util.FeatureFlags
import app.util.StoreType
import app.util.flagC
import app.util.flagE
import app.util.hide
import app.util.show
import appstate.PremiumActivity
import kotlin.math.round
import com.melvetor.stepsapp.R
import com.melvetor.stepsapp.StepsApp
import com.melvetor.stepsapp.R.id.button
import com.melvetor.stepsapp.R.id.info
import com.melvetor.stepsapp.R.id.month_container
import com.melvetor.stepsapp.R.id.progress
import com.melvetor.stepsapp.R.id.result
import com.melvetor.stepsapp.R.id.save_discount
import com.melvetor.stepsapp.R.id.subtitle_text
import com.melvetor.stepsapp.R.id.toolbar
import com.melvetor.stepsapp.R.id.year_container
import org.jetbrains.anko.doAsync
import java.text.NumberFormat

open class UpgradeActivity : PremiumActivity(), UpgradeButton {
	private lateinit var upgradeListFragment: UpgradeFragment
	/**
	 * Monthly trial price in micros; 0 means not yet known, and the discount is only computed once
	 * both prices are non-zero.
	 */
	private var monthlyPriceMicros = 0.toLong()
	private var yearlyPriceMicros = 0.toLong()
	/**
	 * Yearly saving as a fraction, such as 0.5, which updateSaveDiscount formats as a percent.
	 */
	private var yearlyDiscount = 0.0

	// Button Management Fields
	private var selectedView: View? = null

		companion object {
			fun start(context: Context?, usageLoggerEvent: String = "", goalType: String = "") {
				// The one-purchase variant is launched when FeatureFlags.getAdoptionHack() returns
				// 99 or flagC is set; onCreate reads the "event" extra back.
				val intent = if (FeatureFlags.getAdoptionHack() == 99L || flagC) {
					Intent(context, UpgradeOnePurchaseActivity::class.java)
				} else {
					Intent(context, UpgradeActivity::class.java)
				}
				intent.putExtra("event", usageLoggerEvent)
				intent.putExtra("goalType", goalType)
				context?.startActivity(intent)
			}
		}

	// Button Management Methods
	private fun setLoadingState(view: View?) {
		// The button loses its text here, which resetButtons or updatePrices must restore, and it
		// stays unclickable until resetButtons sets isClickable back to true.
		view?.findViewById<Button>(button)?.background = ContextCompat.getDrawable(this, R.drawable.background_button_round_deactivated)
		view?.findViewById<Button>(button)?.isClickable = false
		view?.findViewById<ProgressBar>(progress).show()
		view?.findViewById<Button>(button)?.text = ""
	}

	private fun setDeactivatedState(view: View?) {
		view?.findViewById<Button>(button)?.background = ContextCompat.getDrawable(this, R.drawable.background_button_round_deactivated)
		view?.findViewById<Button>(button)?.setTextColor(ContextCompat.getColor(this, R.color.ST_grey))
		view?.findViewById<Button>(button)?.isClickable = false
	}

	private fun updatePrices() {
		// upgradeListFragment must already be assigned, as onCreate does before calling this.
		upgradeListFragment.configureButton()
		findViewById<FrameLayout>(month_container)?.findViewById<Button>(button)?.text = getString(R.string.start_free_trial)

		// Only this RevenueCat branch sets the price micros, so for other store types the discount
		// step below stays skipped.
		if (StepsApp.purchaseProvider == StoreType.REVENUECAT) {
			val manager = PurchaseManager.helper
			// Without a monthly trial offering or its product, the yearly option is hidden, a
			// 7-day trial text is shown and the method returns before any discount is computed.
			if (manager.monthlyTrialOffering == null) {
				findViewById<FrameLayout>(year_container).hide()
				findViewById<TextView>(info).text = getString(R.string.x_days_free, 7)
				return
			}

			manager.monthlyTrialOffering?.monthly?.product
					?: run {
						findViewById<FrameLayout>(year_container).hide()
						findViewById<TextView>(info).text = getString(R.string.x_days_free, 7)
						return
					}

			// Without an offering, yearlyPriceMicros keeps whatever value it already had.
			if (manager.offering() != null) {
				val localPriceYearly = getString(R.string.or_per_year, manager.offering()?.annual?.product?.price ?: 9999L)
				yearlyPriceMicros = manager.offering()?.annual?.product?.priceAmountMicros ?: 0
				findViewById<FrameLayout>(year_container)?.findViewById<Button>(button)?.text = localPriceYearly
			}

			val monthlyProduct = manager.monthlyTrialOffering?.monthly?.product
			monthlyPriceMicros = monthlyProduct?.priceAmountMicros ?: 0

			// With flagE off, the trial price goes into the info text; with it on, the info text
			// is hidden and the price goes onto the month button.
			if (!flagE) {
				findViewById<TextView>(info)?.text = getString(R.string.trial_info, monthlyProduct?.price)
				findViewById<TextView>(info).show()
			} else {
				findViewById<TextView>(info)?.hide()
				findViewById<FrameLayout>(month_container)?.findViewById<Button>(button)?.text = getString(R.string.per_month, monthlyProduct?.price)
			}
		}
		// The non-zero check on the monthly price also keeps the division below from dividing by
		// zero.
		if (monthlyPriceMicros != 0.toLong() && yearlyPriceMicros != 0.toLong()) {
			// Yearly discount derived from the monthly and yearly prices
			val discount = ((12 * monthlyPriceMicros - yearlyPriceMicros) / monthlyPriceMicros).toDouble() * 10
			// discount is always a whole multiple of 10, so rounding leaves it unchanged: 50.0 / 5
			// = 10, times 5 = 50, divided by 100 = 0.5.
			yearlyDiscount = round(discount / 5) * 5 / 100
			updateSaveDiscount()
		}
	}

	private fun updateSaveDiscount() {
		// Uses the default locale's percent style, so 0.5 shows as 50% in an English locale.
		val percents = NumberFormat.getPercentInstance().format(yearlyDiscount)
		findViewById<TextView>(save_discount)?.text = getString(R.string.save_75, percents)
	}

	private fun startSuccessAnimation() {
		// runOnUiThread runs the block at once on the UI thread and posts it from any other
		// thread.
		runOnUiThread {
			showResultIcon(this)
		}
	}

	private fun showCompletion() {
		runOnUiThread {
			showCompletionAndFinish(this)
		}
	}

	/**
	 * Shows a close icon on selectedView and, through a timed chain, resets the buttons.
	 */
	override fun onNotPro() {
		super.onNotPro()
		startSuccessAnimation()
	}

	/**
	 * Shows a check on selectedView and finishes the activity about 3 seconds later.
	 */
	override fun onProConfirmed() {
		super.onProConfirmed()
		showCompletion()
	}

	fun continueClick(view: View? = null) {
		selectedView = findViewById(month_container)
		setLoadingState(findViewById(month_container))
		// The year container is only deactivated when the current layout has one.
		if (findViewById<FrameLayout>(year_container) != null) {
			setDeactivatedState(findViewById(year_container))
		}
		PurchaseManager.helper.purchase(this, "stepsapp_pedometer_premium_1_monthtrial_tier1")
	}

	/**
	 * Called through the UpgradeButton interface. With flagE on, the month button keeps the
	 * per-month price text that updatePrices set.
	 */
	override fun showTrialButton() {
		if (!flagE) {
			findViewById<FrameLayout>(month_container)?.findViewById<Button>(button)?.setText(R.string.start_free_trial)
		}
	}

	override fun showUpgradeButton() {
		findViewById<FrameLayout>(month_container)?.findViewById<Button>(button)?.setText(R.string.upgrade)
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(null)

		val event = intent?.extras?.getString("event")

		PremiumActivity.setTrackingSource(event)

		// A goal house-ad event, with flagE off, gets the onboarding layout. Only the other layout
		// wires a year-button listener.
		if (event != null && event.contains(EventNames.getInHouseAdName(EventNames.InHouseAd.GOAL_HOUSE_AD)) && !flagE) {
			setContentView(R.layout.activity_on_boarding)
			findViewById<Toolbar>(toolbar)?.setTitle(R.string.trial_title)
			setSupportActionBar(findViewById(toolbar))
			findViewById<TextView>(subtitle_text)?.hide()
			findViewById<TextView>(info)?.show()
		} else {
			setContentView(R.layout.activity_upgrade_month_year)
			findViewById<Toolbar>(toolbar)?.setTitle(R.string.stepsapp_app_name)
			setSupportActionBar(findViewById(toolbar))
			findViewById<FrameLayout>(year_container)?.findViewById<Button>(button)?.setOnClickListener { onYearClick(this, it) }
		}

		supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_close_24dp)
		supportActionBar?.setDisplayShowTitleEnabled(true)
		supportActionBar?.setDisplayHomeAsUpEnabled(true)
		// This title replaces the toolbar title set in either branch.
		supportActionBar?.setTitle(R.string.trial_title)

		// Setup button click listeners
		findViewById<FrameLayout>(month_container)?.findViewById<Button>(button)?.setOnClickListener { onMonthClick(this, it) }

		// The fragment must exist and know this activity as its UpgradeButton before updatePrices
		// calls configureButton on it.
		upgradeListFragment = UpgradeFragment(this)
		upgradeListFragment.upgradeButton = this
		supportFragmentManager.beginTransaction().replace(R.id.onboarding_fragment_container, upgradeListFragment).commit()
		updatePrices()
	}

	override fun onResume() {
		super.onResume()
		// Closes the screen whenever the user already has premium on return.
		if (hasPremium()) {
			finish()
		}
	}

	override fun onSupportNavigateUp(): Boolean {
		finish()
		return false
	}
	// Click handlers for different buttons
	private fun onYearClick(activity: UpgradeActivity, view: View) {
		// Same as continueClick, but for the annual product: the year button loads, the month
		// button is deactivated and selectedView points at the year container.
		activity.setLoadingState(activity.findViewById(year_container))
		if (activity.findViewById<FrameLayout>(month_container) != null) {
			activity.setDeactivatedState(activity.findViewById(month_container))
		}
		activity.selectedView = activity.findViewById(year_container)
		PurchaseManager.helper.purchase(activity, "stepsapp_pedometer_premium_1_year")
	}

	private fun onMonthClick(activity: UpgradeActivity, view: View) {
		activity.continueClick()
	}

	private fun showResultIcon(activity: UpgradeActivity) {
		// The close icon is set while the spinner still shows. After 2 seconds
		// hideProgressShowResult swaps them, and 1 second later resetButtons runs.
		activity.selectedView?.findViewById<AppCompatImageView>(result)?.setImageResource(R.drawable.ic_close_24dp)
        Handler(Looper.getMainLooper()).postDelayed({
			hideProgressShowResult(activity)
		}, 2000)
	}

	private fun hideProgressShowResult(activity: UpgradeActivity) {
		activity.selectedView?.findViewById<ProgressBar>(progress).hide()
		activity.selectedView?.findViewById<AppCompatImageView>(result).show()
        Handler(Looper.getMainLooper()).postDelayed({
			resetButtons(activity)
		}, 1000)
	}


	/**
	 * Restores both buttons' drawables, colors and clickability, hides the result icon, then
	 * refills the texts cleared by setLoadingState.
	 */
	private fun resetButtons(activity: UpgradeActivity) {
		// Reset month button
		activity.findViewById<FrameLayout>(month_container)
				?.findViewById<Button>(button)?.background = ContextCompat.getDrawable(
				activity.findViewById<FrameLayout>(month_container)
						.findViewById<Button>(button).context,
				R.drawable.background_button_round
		)
		activity.findViewById<FrameLayout>(month_container)?.findViewById<Button>(button)?.setTextColor(ContextCompat.getColor(activity.findViewById<FrameLayout>(month_container).context, R.color.ST_black))
		activity.findViewById<FrameLayout>(month_container)?.findViewById<Button>(button)?.isClickable = true

		// Reset year button
		activity.findViewById<FrameLayout>(year_container)
				?.findViewById<Button>(button)?.background = ContextCompat.getDrawable(
				activity.findViewById<FrameLayout>(year_container)
						.context,
				R.drawable.background_button_round_black
		)
		activity.findViewById<FrameLayout>(year_container)?.findViewById<Button>(button)?.setTextColor(ContextCompat.getColor(activity.findViewById<FrameLayout>(year_container).context, R.color.ST_blue))
		activity.findViewById<FrameLayout>(year_container)?.findViewById<Button>(button)?.isClickable = true

		activity.selectedView?.findViewById<AppCompatImageView>(result).hide()

		// Offline, only the month trial label is restored. Online, updatePrices rebuilds the
		// labels and the discount.
		if (!activity.isNetworkAvailable()) {
			activity.findViewById<FrameLayout>(month_container)
					?.findViewById<Button>(button)?.text = activity.getString(R.string.start_free_trial)
		} else {
			activity.updatePrices()
		}
	}

	private fun showCompletionAndFinish(activity: UpgradeActivity) {
		// doAsync only moves the posting onto a background thread. Each step still runs on the
		// main looper: after 1 second the spinner is swapped for the icon, and 2 seconds later the
		// activity finishes.
		activity.selectedView?.findViewById<AppCompatImageView>(result)?.setImageResource(R.drawable.ic_check)
        activity.doAsync {
			Handler(Looper.getMainLooper()).postDelayed({
				hideProgressAndShowCheck(activity)
			}, 1000)
		}
	}

	private fun hideProgressAndShowCheck(activity: UpgradeActivity) {
		activity.selectedView?.findViewById<ProgressBar>(progress).hide()
		activity.selectedView?.findViewById<AppCompatImageView>(result).show()
        Handler(Looper.getMainLooper()).postDelayed({
			finishAfterDelay(activity)
		}, 2000)
	}

	private fun finishAfterDelay(activity: UpgradeActivity) {
		activity.finish()
	}
}
