/*
 * Lets the user switch ongoing Google Fit step sync on or off, and start a one-off full history
 * import with a button. Both actions follow the same chain: the activity-recognition runtime
 * permission, then the Fitness OAuth permissions via Google Sign-In, then runSync. A denied or
 * cancelled step passes its SyncType to resetSyncSwitch, which rolls back the matching control.
 * Turning sync on stops CoreService and starts GoogleFitSyncService, and turning it off does the
 * reverse. Import progress is followed through the unique WorkManager work, which also locks the
 * switch while the import is queued or running.
 */
package com.melvetor.stepsapp.sync.google.fit

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.os.Bundle
import android.widget.CompoundButton
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.work.WorkInfo
import androidx.work.WorkManager
import analytics2.TrackingSwitch
import appstate.PremiumActivity
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.fitness.Fitness
import com.melvetor.stepsapp.R
import com.melvetor.stepsapp.core.CoreService
import app.databinding.ActivityGoogleFitBinding
import fit.sync.getAccount as account
import fit.sync.fitnessOptions as fitOptions
import fit.sync.hasPermissions
import app.prefs.PreferenceKeys
import timber.log.Timber
import app.util.ThemePalette
import app.util.hide
import app.util.isActivityRecognitionGranted
import app.util.show

class GoogleFitActivity : PremiumActivity() {
    private lateinit var binding: ActivityGoogleFitBinding
    /**
     * Lazy so the theme palette is read only once the activity has a context; the switch, progress
     * bar, header icon and import button all share this colour.
     */
    private val tintColor: Int by lazy { ThemePalette.forTheme(this).accentColor }
    /**
     * Both launchers are registered as field initialisers, before the activity starts, as the
     * Activity Result API requires. Each one continues the chain for its own SyncType, or rolls
     * back the UI when the permission is denied.
     */
    private val activityRecognitionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
            if (granted) ensureFitPermissions(SyncType.REPEATED_SYNC)
            else resetSyncSwitch(SyncType.REPEATED_SYNC)
        }
    private val importPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
            if (granted) ensureFitPermissions(SyncType.FULL_IMPORT)
            else resetSyncSwitch(SyncType.FULL_IMPORT)
        }

    /**
     * Held in a field so resetSyncSwitch can detach and reattach this same listener around a
     * programmatic uncheck.
     */
    private val switchListener = CompoundButton.OnCheckedChangeListener { _, isChecked ->
        when {
            isChecked -> enableSync()
            isChecked.not() -> disableGoogleFit()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityGoogleFitBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.let {
            it.setHomeAsUpIndicator(R.drawable.ic_close_24dp)
            it.setDisplayShowTitleEnabled(true)
            it.setDisplayHomeAsUpEnabled(true)
        }

        binding.syncSwitch.run {
            // A state list uses the first entry that matches. A disabled switch and a checked
            // switch both take the accent colour, and only an enabled, unchecked switch falls
            // through to grey.
            val tl = ColorStateList(
                arrayOf(
                    intArrayOf(-android.R.attr.state_enabled),
                    intArrayOf(android.R.attr.state_checked),
                    intArrayOf()
                ),
                intArrayOf(
                    tintColor,
                    tintColor,
                    ContextCompat.getColor(this@GoogleFitActivity, R.color.ST_grey)
                )
            )
            thumbDrawable.setTintList(tl)
            trackDrawable.setTintList(tl)

            // Restoring the stored state before the listener is attached keeps this assignment
            // from calling enableSync or disableGoogleFit.
            isChecked = PreferenceKeys.premiumStore().isGoogleFitSyncEnabled(context)
            setOnCheckedChangeListener(switchListener)
        }

        binding.importProgress.run {
            indeterminateTintList = ColorStateList.valueOf(tintColor)
            indeterminateTintMode = PorterDuff.Mode.SRC_IN
        }
        binding.headerIcon.imageTintList = ColorStateList.valueOf(tintColor)
        binding.importButton.run {
            setTextColor(tintColor)
            setOnClickListener {
                // Disabled at once so repeated taps cannot start the chain twice. resetSyncSwitch
                // enables it again on denial, and the work observer does so when the import ends
                // in any state other than success.
                isEnabled = false
                clearSyncFlag()
                if (isActivityRecognitionGranted(this@GoogleFitActivity)) {
                    ensureFitPermissions(SyncType.FULL_IMPORT)
                } else {
                    importPermissionLauncher.launch(Manifest.permission.ACTIVITY_RECOGNITION)
                }
            }
        }
    }

    enum class SyncType {
        REPEATED_SYNC, FULL_IMPORT
    }

    /**
     * The stored flag and services are switched back first, so they change even without
     * permissions. The Fit config call is made only when both permission checks pass, and its
     * outcome is only logged.
     */
    private fun disableGoogleFit() {
        PreferenceKeys.premiumStore().setGoogleFitSyncEnabled(this, false)
        GoogleFitSyncService.stopService(this)
        CoreService.startService(this)
        if (!isActivityRecognitionGranted(this)) return
        if (!hasPermissions(this, fitOptions())) return
        val account = account(this, fitOptions())
        Fitness.getConfigClient(this, account)
            .disableFit()
            .addOnSuccessListener { Timber.e("Disabled Google Fit") }
            .addOnFailureListener { Timber.e(it, "There was an error disabling Google Fit") }
    }

    /**
     * The enabled flag is saved before any permission is asked for.
     */
    private fun enableSync() {
        clearSyncFlag()
        PreferenceKeys.premiumStore().setGoogleFitSyncEnabled(this, true)
        updateSyncWidget()
        if (isActivityRecognitionGranted(this)) {
            ensureFitPermissions(SyncType.REPEATED_SYNC)
        } else {
            activityRecognitionLauncher.launch(Manifest.permission.ACTIVITY_RECOGNITION)
        }
    }

    /**
     * Used by both SyncTypes. It runs the sync at once when the Fit permissions are already held;
     * otherwise the consent result comes back through onActivityResult.
     */
    private fun ensureFitPermissions(syncType: SyncType) {
        if (hasPermissions(this, fitOptions())) {
            runSync(syncType)
        } else {
            // The request code is the sync type's ordinal, read back in onActivityResult
            GoogleSignIn.requestPermissions(
                this@GoogleFitActivity,
                syncType.ordinal,
                account(this, fitOptions()),
                fitOptions()
            )
        }
    }

    private fun runSync(syncType: SyncType) {
        when (syncType) {
            SyncType.REPEATED_SYNC -> {
                // CoreService is stopped before the Fit sync service starts, the reverse of the
                // order in disableGoogleFit.
                CoreService.stopService(applicationContext)
                GoogleFitSyncService.startService(this)
            }
            SyncType.FULL_IMPORT -> {
                // From here on, the observer drives the import views and the switch through to the
                // final state of the work.
                observeImportWork()
                GoogleFitImportWorker.enqueueImport(applicationContext)
            }
        }
    }

    private fun resetSyncSwitch(syncType: SyncType) {
        when (syncType) {
            SyncType.REPEATED_SYNC ->
                binding.syncSwitch.run {
                    // Detaching the listener keeps the programmatic uncheck from calling
                    // disableGoogleFit, so the stored flag and services are left as they are.
                    setOnCheckedChangeListener(null)
                    isChecked = false
                    setOnCheckedChangeListener(switchListener)
                }
            SyncType.FULL_IMPORT -> binding.importButton.isEnabled = true
        }
    }

    private fun clearSyncFlag() {
        PreferenceKeys.premiumStore().setGoogleFitLastSyncFailed(this, false)
    }

    private fun updateSyncWidget() {
        TrackingSwitch.setPauseButtonShown(this, false)
    }

    private fun observeImportWork() {
        WorkManager.getInstance(this)
            .getWorkInfosForUniqueWorkLiveData(GoogleFitImportWorker.WORK_NAME)
            .observe(this) { wi ->
                val workInfo = wi.firstOrNull()
                when {
                    workInfo == null -> {
                        // no-op
                    }
                    workInfo.state == WorkInfo.State.ENQUEUED ||
                        workInfo.state == WorkInfo.State.RUNNING -> {
                        binding.importStartGroup.hide()
                        binding.importFinishedGroup.hide()
                        binding.importRunningGroup.show()
                        // The switch stays locked while an import is queued or running, so
                        // repeated sync cannot be toggled during it.
                        binding.syncSwitch.isEnabled = false
                    }
                    workInfo.state == WorkInfo.State.SUCCEEDED -> {
                        binding.importStartGroup.hide()
                        binding.importRunningGroup.hide()
                        binding.importFinishedGroup.show()
                        binding.syncSwitch.isEnabled = true
                        // RESULT_OK is set only after a successful import, for the activity that
                        // started this one.
                        setResult(RESULT_OK)
                    }
                    else -> {
                        // Any other state, such as FAILED, CANCELLED or BLOCKED, restores the
                        // start view and enables both controls again so the import can be retried.
                        binding.syncSwitch.isEnabled = true
                        binding.importButton.isEnabled = true
                        binding.importStartGroup.show()
                        binding.importFinishedGroup.hide()
                        binding.importRunningGroup.hide()
                    }
                }
            }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (resultCode) {
            // requestCode is used as an index into SyncType.values(): 0 maps to REPEATED_SYNC and
            // 1 to FULL_IMPORT. A declined consent screen resets the matching control.
            RESULT_OK -> runSync(SyncType.values().get(requestCode))
            else -> resetSyncSwitch(SyncType.values().get(requestCode))
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        // The close icon set as the Up indicator simply ends the screen.
        finish()
        return true
    }

    companion object {
        fun createIntent(context: Context): Intent {
            return Intent(context, GoogleFitActivity::class.java)
        }
    }
}
