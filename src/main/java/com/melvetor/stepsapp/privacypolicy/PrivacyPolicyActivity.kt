/*
 * Shows three consent switches (crash logs, statistics, personalized ads) and a link to the online
 * privacy policy. Each switch starts from its stored preference, which counts as allowed when
 * unset. Each change goes from the switch listener to a set...Enabled method. That method records
 * the value in a field, saves it through PreferenceKeys.appStore(), then applies it to the
 * matching SDK through applyConsent. Tapping a row's container flips its switch, which fires the
 * same listener, so row taps and switch taps share one path.
 */
package com.melvetor.stepsapp.privacypolicy

import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import androidx.core.content.ContextCompat
import analytics.analyticsFor
import appstate.PremiumActivity
import app.consent.PrivacyConsent
import app.databinding.PrivacyPolicyBinding
import com.google.firebase.ktx.Firebase
import app.prefs.PreferenceKeys
import app.util.DrawableTinter
import app.util.ThemePalette
import app.util.Launcher
import com.melvetor.stepsapp.R

class PrivacyPolicyActivity : PremiumActivity() {

    companion object {
        fun newIntent(context: Context): Intent {
            return Intent(context, PrivacyPolicyActivity::class.java)
        }
    }

    private lateinit var binding: PrivacyPolicyBinding

    /**
     * These fields follow the latest switch state on every toggle; the switches themselves are set
     * up from the stored preferences, not from these fields.
     */
    private var crashLogsEnabled = true
    private var statisticsEnabled = true
    private var personalizedAdsEnabled = true

    /**
     * Reads the stored crash-log consent and treats a missing value as allowed (true).
     */
    private val isCrashLogsAllowed: Boolean
        get() = PreferenceKeys.appStore().isCrashLogsEnabled(this, true)

    private fun openPrivacyPolicy(view: View) {
        val url = "https://www.trackerapp.example/privacy/?app=true&os=android"
        Launcher.startOrFallback(this, Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    private val isPersonalizedAdsAllowed: Boolean
        get() = PreferenceKeys.appStore().isPersonalizedAdsEnabled(this, true)

    private val isStatisticsAllowed: Boolean
        get() = PreferenceKeys.appStore().isStatisticsEnabled(this, true)

    /**
     * Order is field, then saved preference, then SDK; the switch listener calls this once per
     * change of the switch's checked state.
     */
    private fun setCrashLogsEnabled(enabled: Boolean) {
        crashLogsEnabled = enabled
        PreferenceKeys.appStore().setCrashLogsEnabled(this, enabled)
        applyConsent(PrivacyConsent.ConsentType.CRASH_LOGS, enabled)
    }

    private fun onCrashLogsToggled(buttonView: CompoundButton, isChecked: Boolean) {
        setCrashLogsEnabled(isChecked)
    }

    /**
     * Flipping isChecked fires the switch's OnCheckedChangeListener, so the save and consent
     * update happen through onCrashLogsToggled rather than here.
     */
    private fun toggleCrashLogsRow() {
        binding.crashLogsSwitch.isChecked = !binding.crashLogsSwitch.isChecked
    }

    private fun setPersonalizedAdsEnabled(enabled: Boolean) {
        personalizedAdsEnabled = enabled
        PreferenceKeys.appStore().setPersonalizedAdsEnabled(this, enabled)
        applyConsent(PrivacyConsent.ConsentType.PERSONALIZED_ADS, enabled)
    }

    private fun onPersonalizedAdsToggled(buttonView: CompoundButton, isChecked: Boolean) {
        setPersonalizedAdsEnabled(isChecked)
    }

    private fun togglePersonalizedAdsRow() {
        binding.personalizedAdsSwitch.isChecked = !binding.personalizedAdsSwitch.isChecked
    }

    /**
     * Sends each consent type to its consumer: crash logs to PrivacyConsent.setSentryEnabled,
     * statistics to Firebase Analytics collection on or off, and personalized ads to a Firebase
     * Analytics user property; any other ConsentType does nothing.
     */
    private fun applyConsent(type: PrivacyConsent.ConsentType, enabled: Boolean) {
        when (type) {
            PrivacyConsent.ConsentType.CRASH_LOGS -> PrivacyConsent.setSentryEnabled(this, enabled)
            PrivacyConsent.ConsentType.STATISTICS -> {
                Firebase.analyticsFor().setAnalyticsCollectionEnabled(enabled)
            }
            // The user property holds the boolean as text, so false is stored as "false".
            PrivacyConsent.ConsentType.PERSONALIZED_ADS ->
                Firebase.analyticsFor().setUserProperty("allow_personalized_ads", enabled.toString())
            else -> {}
        }
    }

    private fun setStatisticsEnabled(enabled: Boolean) {
        statisticsEnabled = enabled
        PreferenceKeys.appStore().setStatisticsEnabled(this, enabled)
        applyConsent(PrivacyConsent.ConsentType.STATISTICS, enabled)
    }

    private fun onStatisticsToggled(buttonView: CompoundButton, isChecked: Boolean) {
        setStatisticsEnabled(isChecked)
    }

    private fun toggleStatisticsRow() {
        binding.statisticsSwitch.isChecked = !binding.statisticsSwitch.isChecked
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = PrivacyPolicyBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.toolbar.setTitle(R.string.privacy_policy)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.apply {
            setHomeAsUpIndicator(R.drawable.ic_close_24dp)
            setDisplayShowTitleEnabled(true)
            setDisplayHomeAsUpEnabled(true)
        }

        val accentColor = ThemePalette.forTheme(this).accentColor
        // State sets are matched in order: disabled gives the accent, checked gives the accent,
        // and the empty set matches everything else, so an enabled unchecked switch is grey.
        val colorStateList = ColorStateList(
            arrayOf(intArrayOf(-android.R.attr.state_enabled), intArrayOf(android.R.attr.state_checked), intArrayOf()),
            intArrayOf(accentColor, accentColor, ContextCompat.getColor(this, R.color.ST_grey))
        )

        binding.crashLogsSwitch.apply {
            thumbDrawable.setTintList(colorStateList)
            trackDrawable.setTintList(colorStateList)
            // The stored value is set before the listener is attached, so loading it neither saves
            // it again nor re-applies consent.
            isChecked = isCrashLogsAllowed
            setOnCheckedChangeListener { btn, checked -> onCrashLogsToggled(btn, checked) }
        }
        binding.crashLogsContainer.setOnClickListener { toggleCrashLogsRow() }

        binding.statisticsSwitch.apply {
            thumbDrawable.setTintList(colorStateList)
            trackDrawable.setTintList(colorStateList)
            isChecked = isStatisticsAllowed
            setOnCheckedChangeListener { btn, checked -> onStatisticsToggled(btn, checked) }
        }
        binding.statisticsContainer.setOnClickListener { toggleStatisticsRow() }

        binding.personalizedAdsSwitch.apply {
            thumbDrawable.setTintList(colorStateList)
            trackDrawable.setTintList(colorStateList)
            isChecked = isPersonalizedAdsAllowed
            setOnCheckedChangeListener { btn, checked -> onPersonalizedAdsToggled(btn, checked) }
        }
        binding.personalizedAdsContainer.setOnClickListener { togglePersonalizedAdsRow() }

        // Opens the web privacy policy with an ACTION_VIEW intent through
        // Launcher.startOrFallback.
        binding.privacyPolicyView.setOnClickListener { view -> openPrivacyPolicy(view) }
        binding.privacyPolicyIcon.setImageDrawable(DrawableTinter.getTintedDrawable(this, R.drawable.iconprivacy, accentColor))
    }

    /**
     * The up button shows a close icon, and finish() dismisses the screen.
     */
    override fun onSupportNavigateUp(): Boolean {
        finish()
        return false
    }
}
