/*
 * Shows a setup screen whose content depends on the device maker. onCreate picks the layout from
 * the first matching Detector check, adds numbered instruction rows, and wires buttons that open
 * battery-optimisation or app-details settings. A stay-awake switch stores its choice in
 * preferences and takes or releases a wake lock through WakeLockManager. onResume refreshes the
 * battery-optimisation check mark each time the screen returns, for example after the user comes
 * back from system settings. The binding is assigned in onCreate, and every other method depends
 * on that having happened first.
 */
package com.melvetor.stepsapp.setup

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.CompoundButton
import androidx.appcompat.app.AppCompatActivity
import battery.BatteryOptimizationCheck
import com.melvetor.stepsapp.R
import app.databinding.SetupBinding
import onboarding.AppSessionTracker
import onboarding.StepItemView
import app.prefs.PreferenceKeys
import timber.log.Timber
import app.util.Launcher as ActivityLauncher
import app.util.UsageTracker
import app.util.RomDetector.Detector
import app.util.SensorType
import app.util.WakeLockManager
import app.util.Helper
import app.util.hide
import app.util.setButtonColors
import app.util.show
import app.util.tintSwitchCompat
import java.text.NumberFormat
import java.util.Date

class SetupActivity : AppCompatActivity() {

    /**
     * Starts from the stored preference read in onCreate; after that, only applyStayAwake changes
     * it.
     */
    private var stayAwake = false
    private lateinit var binding: SetupBinding

    /**
     * On EMUI, or where the battery-optimisation check is unavailable, the settings-opened flag is
     * recorded before the app-details screen for this package is launched through startOrFallback.
     */
    private fun openAppSettings() {
        if (Detector.isEmui() || !BatteryOptimizationCheck.isAvailable()) {
            requestBackgroundPermission()
        }
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        intent.data = Uri.parse("package:$packageName")
        ActivityLauncher.startOrFallback(this, intent)
    }

    /**
     * The flag is written only while it still reads false, so repeated calls store it at most
     * once.
     */
    private fun requestBackgroundPermission() {
        if (!PreferenceKeys.premiumStore().isSetupSettingsOpened(this, false)) {
            PreferenceKeys.premiumStore().setSetupSettingsOpened(this, true)
        }
    }

    /**
     * Numbers each row from 1 with the locale's integer format, so two strings become rows "1" and
     * "2". The last bind argument is true only for a one-item list, as in the MIUI branch. Rows
     * are appended, so a second call would add duplicate rows.
     */
    private fun addStepViews(instructions: List<String>) {
        instructions.forEachIndexed { index, text ->
            val stepView = StepItemView(this)
            stepView.bind(
                NumberFormat.getIntegerInstance().format(index.inc()),
                text, instructions.size == 1
            )
            binding.stepsItemsLayout.addView(stepView)
        }
    }

    /**
     * Saves the choice first and then acts on it. The lock type follows the sensor type:
     * TimeOutLock for MOTION_SENSOR and IndefiniteLock for ACCELEROMETER. The when has no else
     * branch, so those two are the only sensor types.
     */
    private fun applyStayAwake(stayAwake: Boolean) {
        this.stayAwake = stayAwake
        PreferenceKeys.pauseFlagSource().setWakeLockEnabled(this, this.stayAwake)
        if (this.stayAwake) {
            WakeLockManager.acquire(
                this, when (Helper.getStepSensorType(this)) {
                    SensorType.MOTION_SENSOR -> WakeLockManager.WakeLockType.TimeOutLock()
                    SensorType.ACCELEROMETER -> WakeLockManager.WakeLockType.IndefiniteLock
                }
            )
        } else {
            WakeLockManager.release()
        }
    }

    private fun setupToolbar() {
        setSupportActionBar(binding.toolbar)
        supportActionBar?.apply {
            setHomeAsUpIndicator(R.drawable.ic_close_24dp)
            setDisplayShowTitleEnabled(true)
            setDisplayHomeAsUpEnabled(true)
        }
    }

    private fun styleButtons() {
        binding.batteryOptimisationButton.setButtonColors()
        binding.autoStartButton.setButtonColors()
        binding.stepsSettingsButton.setButtonColors()
        binding.stayAwakeSwitch.tintSwitchCompat()
    }

    /**
     * SetupReminderReceiver refers to this companion by its name, as
     * SetupActivity.Launcher.createIntent.
     */
    companion object Launcher {
        fun createIntent(context: Context) = Intent(context, SetupActivity::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate and before inflation so the inflated views pick
        // it up.
        setTheme(R.style.MaterialTheme)
        super.onCreate(savedInstanceState)
        binding = SetupBinding.inflate(layoutInflater)

        setContentView(binding.root)
        setupToolbar()
        // Read before the switch is configured below, so the switch starts with the stored value.
        stayAwake = PreferenceKeys.pauseFlagSource().isWakeLockEnabled(this, false)

        // Only the first matching branch runs. A device that matches several checks gets the
        // layout of the earliest one in this order.
        when {
            Detector.isVivo() -> {
                binding.stepsContainer.show()
                binding.stepsSettingsButton.hide()
                binding.stepsOptionalTitle.setText(R.string.optional_steps_oneplus_huawei_title)
                binding.stepsOptionalTitleStar.show()
                binding.stepsOptionalFootnoteStar.show()
                binding.stepsOptionalFootnote.show()
                binding.stepsOptionalFootnote.setText(R.string.optional_description)
                addStepViews(listOf(getString(R.string.setup_vivo_1), getString(R.string.setup_vivo_2)))
            }
            Detector.isOppo() -> {
                binding.stepsContainer.show()
                binding.stepsSettingsButton.hide()
                binding.stepsOptionalTitle.setText(R.string.optional_steps_oneplus_huawei_title)
                binding.stepsOptionalTitleStar.show()
                binding.stepsOptionalFootnoteStar.show()
                binding.stepsOptionalFootnote.show()
                binding.stepsOptionalFootnote.setText(R.string.optional_description)
                addStepViews(listOf(getString(R.string.setup_oppo_1), getString(R.string.setup_oppo_2)))
            }
            Detector.isMiui() -> {
                Timber.e("This is xiaomi")
                binding.autoStartContainer.show()
                binding.stepsContainer.show()
                binding.stepsOptionalTitle.setText(R.string.optional_steps_xiaomi_title)
                addStepViews(listOf(getString(R.string.setup_xiaomi_1)))

            }
            // The EMUI branch hides the required and optional headings, the battery and auto-start
            // rows and the stay-awake row, leaving only the instruction steps.
            Detector.isEmui() -> {
                Timber.e("This is huawei")
                binding.batteryOptimisationContainer.hide()
                binding.autoStartContainer.hide()
                binding.requiredTitle.hide()
                binding.optionalTitle.hide()
                binding.optionalDescription.hide()
                binding.stayAwakeContainer.hide()
                binding.stepsContainer.show()
                binding.stepsOptionalTitle.setText(R.string.optional_steps_oneplus_huawei_title)
                binding.stepsOptionalDescription.show()
                binding.stepsOptionalDescription.setText(R.string.setup_all_1)
                addStepViews(
                    listOf(
                        getString(R.string.setup_huawei_1), getString(R.string.setup_huawei_2),
                        getString(R.string.setup_huawei_3)
                    )
                )
            }
            Detector.isOnePlus() ->  {
                Timber.e("This is onePlus")
                binding.stepsContainer.show()
                binding.stepsSettingsButton.hide()
                binding.stepsOptionalTitle.setText(R.string.optional_steps_oneplus_huawei_title)
                binding.stepsOptionalTitleStar.show()
                binding.stepsOptionalFootnoteStar.show()
                binding.stepsOptionalFootnote.show()
                binding.stepsOptionalFootnote.setText(R.string.optional_description)
                addStepViews(listOf(getString(R.string.setup_oneplus_1_new), getString(R.string.setup_oneplus_2_new)))
            }
            Detector.isSamsung(this) -> {
                Timber.e("This is samsung")
                binding.stepsContainer.show()
                binding.stepsSettingsButton.hide()
                binding.stepsOptionalTitle.setText(R.string.optional_steps_samsung_title)
                addStepViews(listOf(getString(R.string.setup_samsung_2), getString(R.string.setup_samsung_3)))
            }
            else -> {

                // No maker-specific steps are added, so the steps container keeps the visibility
                // set in the layout.
                Timber.e("This is some normal phone")
            }
        }

        binding.batteryOptimisationButton.setOnClickListener { onBatteryOptimisationClicked(it) }
        binding.autoStartButton.setOnClickListener { onAutoStartClicked(it) }
        binding.stepsSettingsButton.setOnClickListener { onStepsSettingsClicked(it) }

        // When fallback tracking is used, the stay-awake row is hidden and no listeners are
        // attached, so this screen never calls applyStayAwake.
        if (Helper.usesFallbackTracking(this)) {
            binding.stayAwakeContainer.hide()
        } else {
            binding.stayAwakeTitle.setOnClickListener { toggleStayAwakeSwitch(it) }
            binding.stayAwakeSwitch.apply {
                // The checked state is set before the listener is attached, so restoring it does
                // not call applyStayAwake or take a wake lock.
                isChecked = stayAwake
                setOnCheckedChangeListener { button, isChecked ->
                    onStayAwakeChanged(button, isChecked)
                }
            }
        }

        // The optional heading and description are hidden only when both optional sections are
        // gone.
        if (binding.stepsContainer.visibility == View.GONE && binding.stayAwakeContainer.visibility == View.GONE) {
            binding.optionalTitle.hide()
            binding.optionalDescription.hide()
        }

        styleButtons()

        // First visit on a device without a step sensor: keep the device awake by default
        if (PreferenceKeys.premiumStore().getSetupLastShown(this, 0) == 0L && !Helper.hasStepSensor(this)) {
            // Only the stored preference changes here. The switch was already set from the earlier
            // read, and no wake lock is taken until the user toggles it.
            PreferenceKeys.pauseFlagSource().setWakeLockEnabled(this, true)
        }

        // The timestamp is stored after the first-visit test, so that test passes only on the
        // first onCreate.
        PreferenceKeys.premiumStore().setSetupLastShown(this, Date().time)
        UsageTracker.logBatterySaveModeView()
    }

    private fun onBatteryOptimisationClicked(v: View) {
        // If the app already ignores optimisations, this opens the general optimisation list.
        // Otherwise it asks the system to exempt this package directly. Without the check, it
        // falls back to the app-details screen.
        if (BatteryOptimizationCheck.isAvailable()) {
            if (BatteryOptimizationCheck.isIgnoringOptimizations(this)) {
                val breakScreen = Intent()
                breakScreen.action = Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS
                startActivity(breakScreen)
            } else {

                val breakScreen = Intent()
                breakScreen.action = Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS
                breakScreen.data = Uri.parse("package:$packageName")
                startActivity(breakScreen)
            }
        } else {
            openAppSettings()
        }
    }

    private fun onAutoStartClicked(v: View) {
        openAppSettings()
    }

    private fun onStepsSettingsClicked(v: View) {
        openAppSettings()
    }

    /**
     * Lets a tap on the title flip the switch, which then fires the same change listener as a
     * direct tap.
     */
    private fun toggleStayAwakeSwitch(v: View) {
        binding.stayAwakeSwitch.toggle()
    }

    private fun onStayAwakeChanged(button: CompoundButton, isChecked: Boolean) {
        applyStayAwake(isChecked)
    }

    /**
     * Re-checked on every resume, so the mark updates after the user returns from settings. Being
     * exempt also records the settings-opened flag.
     */
    override fun onResume() {
        super.onResume()
        if (BatteryOptimizationCheck.isAvailable() &&
            BatteryOptimizationCheck.isIgnoringOptimizations(this)
        ) {
            binding.batteryOptimisationCheck.show()
            requestBackgroundPermission()
        } else {
            binding.batteryOptimisationCheck.hide()
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        // Closes the screen itself, so the method returns false.
        finish()
        return false
    }

    override fun onStart() {
        // The session tracker is told about the start before the framework's onStart runs.
        AppSessionTracker.onActivityStarted(this)
        super.onStart()
    }
}
