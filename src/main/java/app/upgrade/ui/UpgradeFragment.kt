/*
 * Shows a premium upgrade screen whose layout, page title and purchase path depend on a style
 * chosen once in onCreate. The style comes from the forceOneTimePurchase flag, the type of the
 * host activity and, for onboarding, a numeric feature flag. onCreate must run before onCreateView
 * and onViewCreated, because both read upgradeStyle to pick the layout and to show check marks or
 * icons. The UpgradeButton callback is told whether to show a trial or an upgrade button, and
 * buyProduct later sends the purchase through PurchaseManager.helper.
 */
package app.upgrade.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment
import appstate.PremiumActivity
import com.my.hi.steps.R
import com.melvetor.stepsapp.ViewIds
import com.melvetor.stepsapp.onboarding.OnBoardingActivity
import com.melvetor.stepsapp.upgrade.OnBoardingUpgradeTitle
import com.melvetor.stepsapp.upgrade.UpgradeActivity
import com.melvetor.stepsapp.upgrade.UpgradeButton
import com.melvetor.stepsapp.upgrade.UpgradeOnePurchaseActivity
import app.util.FeatureFlags
import app.util.flagC as forceOneTimePurchase

class UpgradeFragment(
	callback: UpgradeButton,
	private val title: OnBoardingUpgradeTitle? = null,
) : Fragment() {

	/**
	 * Public and mutable, so configureButton and onViewCreated call whichever callback it holds at
	 * that moment.
	 */
	var upgradeButton: UpgradeButton = callback

	// layout and purchase variant, chosen in onCreate
	private var upgradeStyle: UpgradeStyle = UpgradeStyle.C

	enum class UpgradeStyle {
		A, B, C, D, E, Z
	}

	/**
	 * Style Z buys offeringId, which is resolved inside the helper's scope by run. Every other
	 * style buys the same fixed monthly-trial product, so A to E differ only in layout and title.
	 */
	fun buyProduct(activity: PremiumActivity) {
		if (upgradeStyle == UpgradeStyle.Z) {
			PurchaseManager.helper.run {
				purchase(activity, offeringId)
			}
		} else {
			PurchaseManager.helper.purchase(activity, "stepsapp_pedometer_premium_1_monthtrial_tier1")
		}
	}

	/**
	 * An UpgradeActivity host always gets the trial button whatever the style; otherwise only Z
	 * shows the upgrade button.
	 */
	fun configureButton() {
		if (activity is UpgradeActivity) {
			upgradeButton.showTrialButton()
			return
		}
		when (upgradeStyle) {
			UpgradeStyle.A, UpgradeStyle.C -> {
				upgradeButton.showTrialButton()
			}
			UpgradeStyle.Z -> {
				upgradeButton.showUpgradeButton()
			}
			else -> {
				upgradeButton.showTrialButton()
			}
		}
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		// The order of the branches matters: forceOneTimePurchase wins over the host type, so even
		// an UpgradeActivity host gets Z when it is set. For example, an onboarding host whose
		// getAdoptionHack() returns 4 gets D, while a return of 0 or 7 falls back to C.
		upgradeStyle = when {
			forceOneTimePurchase -> {
				UpgradeStyle.Z
			}
			activity is UpgradeActivity -> {
				UpgradeStyle.E
			}
			activity is OnBoardingActivity -> {
				when (FeatureFlags.getAdoptionHack()) {
					1L -> UpgradeStyle.A
					2L -> UpgradeStyle.B
					3L -> UpgradeStyle.C
					4L -> UpgradeStyle.D
					5L -> UpgradeStyle.E
					99L -> UpgradeStyle.Z
					else -> UpgradeStyle.C
				}
			}
			activity is UpgradeOnePurchaseActivity -> {
				UpgradeStyle.Z
			}
			else -> {
				UpgradeStyle.E
			}
		}

		// set onboarding title
		if (activity is OnBoardingActivity) {
			// The title property is null when none was passed to the constructor, and then the
			// safe calls skip setting the page title.
			when (upgradeStyle) {
				UpgradeStyle.Z -> {
					// one time purchase
					val title1 = getString(R.string.upgrade)
					val title2 = getString(R.string.one_time_purchase)
					title?.setOnBoardingPageTitle(title1, title2)
				}
				else -> {
					// This local title shadows the property, which is why the call below uses
					// this.title.
					val title: String = when (upgradeStyle) {
						UpgradeStyle.A, UpgradeStyle.C, UpgradeStyle.E -> {
							getString(R.string.step_app_pro)
						}
						UpgradeStyle.B, UpgradeStyle.D -> {
							getString(R.string.trial_title)
						}
						else -> {
							getString(R.string.trial_title)
						}
					}
					this.title?.setOnBoardingPageTitle(title)
				}
			}
		}
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		// A and B share a layout whose pro_widget text is filled as "widget title. upgrade info";
		// C and D share another layout, and E and Z each have their own.
		val view: View = when (upgradeStyle) {
			UpgradeStyle.A, UpgradeStyle.B -> {
				inflater.inflate(R.layout.view_list_upgrade_a_b, container, false).apply {
					this.findViewById<TextView>(ViewIds.pro_widget).text = String.format(
						"%s. %s",
						getString(R.string.setting_widget_pro_title),
						getString(R.string.pro_widget_upgrade_info),
					)
				}
			}
			UpgradeStyle.E -> {
				inflater.inflate(R.layout.view_list_upgrade_e, container, false)
			}
			UpgradeStyle.Z -> {
				inflater.inflate(R.layout.upgrade_one_time, container, false)
			}
			else -> {
				inflater.inflate(R.layout.view_list_upgrade_c_d, container, false)
			}
		}
		return view
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		// The Z layout has no check or icon rows, so it returns before looking them up and shows
		// the upgrade button directly instead of going through configureButton.
		if (upgradeStyle == UpgradeStyle.Z) {
			upgradeButton.showUpgradeButton()
			return
		}

		// styles C and D show icons instead of check marks
		val isC = upgradeStyle == UpgradeStyle.C || upgradeStyle == UpgradeStyle.D
		// C and D hide the check views and show the icon views; A and B do the reverse.
		val removeCheck = if (isC) View.GONE else View.VISIBLE
		val addIcon = if (isC) View.VISIBLE else View.GONE

		configureButton()

		// Instead of the check and icon rows, E fills its trial label by passing 7 into the
		// x_days_free string.
		if (upgradeStyle == UpgradeStyle.E) {
			val llCategoryType = requireView().findViewById<TextView>(ViewIds.trial)
			llCategoryType.text = getString(R.string.x_days_free, 7)
		} else {
			requireView().findViewById<AppCompatImageView>(ViewIds.list_check_1).visibility = removeCheck
			requireView().findViewById<FrameLayout>(ViewIds.list_check_2).visibility = removeCheck
			requireView().findViewById<AppCompatImageView>(ViewIds.list_check_4).visibility = removeCheck
			requireView().findViewById<AppCompatImageView>(ViewIds.list_check_5).visibility = removeCheck
			requireView().findViewById<AppCompatImageView>(ViewIds.list_check_6).visibility = removeCheck
			requireView().findViewById<AppCompatImageView>(ViewIds.list_icon_1).visibility = addIcon
			requireView().findViewById<FrameLayout>(ViewIds.list_icon_2).visibility = addIcon
			requireView().findViewById<AppCompatImageView>(ViewIds.list_icon_4).visibility = addIcon
			requireView().findViewById<AppCompatImageView>(ViewIds.list_icon_5).visibility = addIcon
			requireView().findViewById<AppCompatImageView>(ViewIds.list_icon_6).visibility = addIcon
		}
	}

	override fun onDestroyView() {
		super.onDestroyView()
	}
}
