package com.melvetor.stepsapp.challenges.settings

import android.content.Context
import android.telephony.TelephonyManager
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import app.util.FeatureFlags
import com.melvetor.stepsapp.StepsApp
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import java.util.Locale

class ChallengeSettings : DefaultLifecycleObserver {
    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
    }

    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
        val app = StepsApp.getInstance()
        val challengesManager = app.challengesManager

        // Without a region, store the locale country or the network
        // country when the two differ and only one of them is known.
        // Only runs when no region is set; a null or empty region both count as none.
        if (challengesManager.region.let { it == null || it.isEmpty() }) {
            // Both codes are uppercased with Locale.ROOT so the comparison does not depend on the
            // device language.
            val countryLocal = Locale.getDefault().country.uppercase(Locale.ROOT)
            val telephonyManager =
                app.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            val countrySIM = telephonyManager.getNetworkCountryIso().uppercase(Locale.ROOT)

            // Equal codes, or two known but different codes, leave the region unset.
            if (countryLocal != countrySIM) {
                if (countryLocal.isEmpty()) {
                    challengesManager.setRegion(countrySIM)
                } else if (countrySIM.isEmpty()) {
                    challengesManager.setRegion(countryLocal)
                }
            }
        }

        // Load the list, hand it to the challenges manager and sync the account.
        MainScope().launch {
            val availableCountries = FeatureFlags.getAvailableCountries()
            // An empty list leaves the supported regions untouched and skips the account sync.
            if (availableCountries.isEmpty()) return@launch

            val stepsApp = StepsApp.getInstance()
            challengesManager.setSupportedRegions(availableCountries)
            // Runs only after setSupportedRegions, so the sync starts once the new list is stored.
            stepsApp.accountManager.syncAccount()
        }
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
    }

    override fun onPause(owner: LifecycleOwner) {
        super.onPause(owner)
    }

    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
    }
}
