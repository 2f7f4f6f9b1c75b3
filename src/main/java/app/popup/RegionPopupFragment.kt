/*
 * Lets the user pick a challenge region from two choices: the default locale's country and the
 * country the mobile network reports. The choice is stored through the app's challenges manager,
 * and the popup activity then closes. Layout and share buttons come from SharePopupFragment. This
 * class fills the title, description, globe icon and two buttons once the activity exists, and it
 * hides the gradient and the dismiss button.
 */
package app.popup

import android.content.Context
import android.content.res.ColorStateList
import android.os.Bundle
import android.telephony.TelephonyManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import app.util.ThemePalette
import app.util.ViewVisibility
import com.my.hi.steps.R
import com.melvetor.shared.challenges.ChallengesManager
import com.melvetor.stepsapp.StepsApp
import com.melvetor.stepsapp.ViewIds
import java.util.Locale

class RegionPopupFragment : SharePopupFragment() {


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.content_popup, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // super must run first, because it sets popupActivity, which addButton1, addButton2 and
        // the hides below read.
        super.onActivityCreated(savedInstanceState)

        (getViewById(ViewIds.coach) as AppCompatImageView).setImageDrawable(ContextCompat.getDrawable((getViewById(ViewIds.coach) as AppCompatImageView).context, R.drawable.iconglobe__1_))
        ImageViewCompat.setImageTintList(getViewById(ViewIds.coach) as AppCompatImageView, ColorStateList.valueOf(ThemePalette.forTheme(context).accentColor))
        val localeRegion = Locale.getDefault().country.uppercase(Locale.ROOT)
        val tm = context?.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        // networkCountryIso is lower case, so "de" becomes "DE". An empty result falls back to the
        // locale region, in which case both buttons show the same country.
        val simCardRegion = tm.networkCountryIso.uppercase(Locale.ROOT).ifEmpty { localeRegion }

        (getViewById(ViewIds.title) as TextView).text = getString(R.string.challenge_choose_region)
        (getViewById(ViewIds.description) as TextView).text = getString(R.string.challenge_choose_region_description)

        val manager = StepsApp.getInstance().challengesManager
        // A Locale built from a country alone yields a localized country name, e.g. "DE" shows as
        // "Germany" under an English default locale.
        val localeRegionLocale = Locale("", localeRegion)
        val simCardRegionLocale = Locale("", simCardRegion)

        addButton1(localeRegionLocale.displayCountry).setOnClickListener { selectRegionAndClose(manager, localeRegion, this, it) }
        addButton2(simCardRegionLocale.displayCountry).setOnClickListener { selectSimRegionAndClose(manager, simCardRegion, this, it) }

        ViewVisibility.hide(popupActivity.findViewById<View>(ViewIds.gradient))
        // super already attached the dismiss listener; hiding the button here keeps it out of
        // sight.
        ViewVisibility.hide(popupActivity.findViewById<Button>(ViewIds.popup_dismiss_button))
    }

    private val viewCache = mutableMapOf<Int, View?>()

    override fun getViewById(id: Int): View? =
            viewCache.getOrPut(id) { view?.findViewById(id) }

    override fun clearViewCache() {
        viewCache.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    companion object {
        /**
         * Stores the two-letter region code as the region, then closes the popup.
         */
        private fun selectRegionAndClose(manager: ChallengesManager, localeRegion: String, fragment: RegionPopupFragment, view: View?) {
            manager.setRegion(localeRegion)
            fragment.activity?.finish()
        }

        /**
         * Works like selectRegionAndClose but stores the network region code; if the fragment has
         * no activity, only the region is stored.
         */
        private fun selectSimRegionAndClose(manager: ChallengesManager, simCardRegion: String, fragment: RegionPopupFragment, view: View?) {
            manager.setRegion(simCardRegion)
            fragment.activity?.finish()
        }
    }
}
