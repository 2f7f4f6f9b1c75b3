/*
 * Implements the challenge settings on Android. The region and opt-in flags persist in preferences
 * through PreferenceKeys. The list of supported regions lives only in memory and falls back to a
 * one-entry default. Region support is checked on each read against both the stored region, or
 * else the locale's country, and the network's country code.
 */
package app.challenges3

import android.content.Context
import android.telephony.TelephonyManager
import app.prefs.PreferenceKeys
import com.melvetor.shared.challenges.ChallengesManager
import java.util.Locale

class DefaultChallengesManager(
    private val context: Context,
    private val locale: Locale
) : ChallengesManager {

    private var countries: List<String> = DEFAULT_COUNTRIES

    override fun setRegion(region: String?) {
        PreferenceKeys.stringPrefs().setChallengesRegion(context, region)
    }

    override val isOptedIn: Boolean
        get() = PreferenceKeys.stringPrefs().getDidJoinChallenge(context, false)

    fun updateCountries(challenges: List<String>?) {
        // A null list restores the default instead of clearing support.
        countries = challenges ?: DEFAULT_COUNTRIES
    }

    override fun setSupportedRegions(regions: List<String>?) {
        updateCountries(regions)
    }

    override val supportedRegions: List<String>? get() = countries

    override fun setOptedIn(optedIn: Boolean) {
        PreferenceKeys.stringPrefs().setDidJoinChallenge(context, optedIn)
    }

    override val isRegionSupported: Boolean
        get() {
            // Without a stored region, the locale's country code is used as the region.
            val activeRegion = region ?: locale.country
            // Without a telephony service simCountry is null, so only the active region can match;
            // the network code is uppercased to match upper-case entries.
            val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE)
                    as TelephonyManager?
            val simCountry = telephonyManager?.networkCountryIso?.uppercase(Locale.ROOT)
            // Either the active region or the network country being listed is enough.
            return supportedRegions?.contains(activeRegion) == true ||
                    supportedRegions?.contains(simCountry) == true
        }

    override val region: String?
        get() = PreferenceKeys.stringPrefs().getChallengesRegion(context, null)

    private companion object {
        @Deprecated("")
        private val DEFAULT_COUNTRIES = listOf("AT")
    }
}
