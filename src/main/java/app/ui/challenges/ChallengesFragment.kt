/*
 * Shows the challenges screen and, once its view exists, makes sure the shared challenges manager
 * has a region and the account is synced. A stored region is used as is; when there is none, the
 * device locale and network country decide, and a country popup opens when they disagree. Both
 * managers come from the StepsApp singleton.
 */
package app.ui.challenges

import android.content.Context
import android.os.Bundle
import android.telephony.TelephonyManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import com.my.hi.steps.R
import com.melvetor.stepsapp.StepsApp
import com.melvetor.stepsapp.ViewIds
import com.melvetor.stepsapp.popup.PopupActivity
import java.util.Locale

class ChallengesFragment : Fragment() {

    companion object {
        fun newInstance(): ChallengesFragment {
            return ChallengesFragment()
        }
    }

	override fun onCreateView(
			inflater: LayoutInflater,
			container: ViewGroup?,
			savedInstanceState: Bundle?
	): View? {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.fragment_challenges, container, false)
	}

	override fun onPause() {
        super.onPause()

        // Zeroing alpha hides the empty-state image and text but leaves them in the layout; the
        // safe calls skip this when there is no view.
        view?.findViewById<AppCompatImageView>(ViewIds.noChallengesImage)?.alpha = 0F
        view?.findViewById<AppCompatTextView>(ViewIds.noChallengesText)?.alpha = 0F

		onDestroyView()
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		val manager = StepsApp.getInstance().challengesManager
		val region = manager.region

		// With no region, one is picked by country. Otherwise the user is fetched only
		// when the region is supported and no access token exists.
		if (region.isNullOrEmpty()) {
			// Use the locale and network countries; ask the user only when both are set and differ
			val locale = Locale.getDefault().country.uppercase(Locale.ROOT)
			val telephonyManager = context?.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
			val simCountryCode: String = telephonyManager.networkCountryIso.uppercase(Locale.ROOT)
			// Example: "DE" and "DE" store DE; "" and "AT" store AT; "DE" and "" store DE; "DE"
			// and "AT" open the popup. When both are empty, the first branch stores the empty
			// string.
			if (locale == simCountryCode) {
				manager.setRegion(locale)
			} else if (locale.isEmpty()) {
				manager.setRegion(simCountryCode)
			} else if (simCountryCode.isEmpty()) {
				manager.setRegion(locale)
			} else {
				PopupActivity.showCountrySelection(context)
			}
		} else {
			if (manager.isRegionSupported) {
				val accountManager = StepsApp.getInstance().accountManager
				if (accountManager.accessToken.isNullOrEmpty()) {
					accountManager.syncAccount()
				}
			}
		}
	}

	override fun onDestroyView() {
		super.onDestroyView()
	}

}
