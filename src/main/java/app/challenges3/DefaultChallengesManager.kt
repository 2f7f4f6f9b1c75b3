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

    /**
     * Never null, because a null list from updateCountries falls back to DEFAULT_COUNTRIES.
     */
    private var countries: List<String> = DEFAULT_COUNTRIES

    override fun setActiveChallenge(challengeId: String?) {
        PreferenceKeys.stringPrefs().setChallengesRegion(context, challengeId)
    }

    override val isOptedIn: Boolean
        get() = PreferenceKeys.stringPrefs().getDidJoinChallenge(context, false)

    fun updateCountries(challenges: List<String>?) {
        countries = challenges ?: DEFAULT_COUNTRIES
    }

    override fun setChallenges(challenges: List<String>?) {
        updateCountries(challenges)
    }

    override val challengeIds: List<String>? get() = countries

    override fun setOptedIn(optedIn: Boolean) {
        PreferenceKeys.stringPrefs().setDidJoinChallenge(context, optedIn)
    }

    override val isNotificationsEnabled: Boolean
        get() {
            // Without a stored active challenge, the locale's country code is used as the id.
            val activeId = activeChallengeId ?: locale.country
            val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE)
                    as TelephonyManager?
            val simCountry = telephonyManager?.networkCountryIso?.uppercase(Locale.ROOT)
            // Either the active id or the network country being listed is enough.
            return challengeIds?.contains(activeId) == true ||
                    challengeIds?.contains(simCountry) == true
        }

    override val activeChallengeId: String?
        get() = PreferenceKeys.stringPrefs().getChallengesRegion(context, null)

    private companion object {
        @Deprecated("")
        private val DEFAULT_COUNTRIES = listOf("AT")
    }
}
