/*
 * Runs an in-app update through Play's AppUpdateManager. checkForUpdate creates the manager and
 * asks for update info. When an update is available, the string from
 * FeatureFlags.getAdoptionGoogle picks the update type. soft_update starts a flexible flow plus a
 * listener that installs once the download finishes. urgent_update starts an immediate flow, and
 * any other value does nothing.
 */
package app.update

import android.app.Activity
import app.util.FeatureFlags
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.appupdate.AppUpdateOptions
import com.google.android.play.core.install.InstallState
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability

object UpdateChecker {

    /**
     * checkForUpdate replaces this on each call, and startUpdate reads the field rather than the
     * manager that fetched the info. So a newer check changes the manager used by an older pending
     * callback.
     */
    private var appUpdateManager: AppUpdateManager? = null

    enum class UpdateType {

        NO_UPDATE, SOFT_UPDATE, URGENT_UPDATE;

        /**
         * These strings must equal the values FeatureFlags.getAdoptionGoogle returns, because
         * readUpdateType matches on them.
         */
        val string get() = when(this) {
            NO_UPDATE -> "no_update"
            SOFT_UPDATE -> "soft_update"
            URGENT_UPDATE -> "urgent_update"
        }
    }


    fun checkForUpdate(activity: Activity) {
        // Creates instance of the manager.
        appUpdateManager = AppUpdateManagerFactory.create(activity).also {
            it?.appUpdateInfo?.addOnSuccessListener { appUpdateInfo ->
                handleUpdateInfo(activity, appUpdateInfo)
            }
        }
    }

    private fun handleUpdateInfo(activity: Activity, appUpdateInfo: AppUpdateInfo) {
        if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
            startUpdate(activity, appUpdateInfo)
        }
    }

    private fun readUpdateType(): UpdateType =
        when (FeatureFlags.getAdoptionGoogle()) {
        UpdateType.SOFT_UPDATE.string -> UpdateType.SOFT_UPDATE
        UpdateType.URGENT_UPDATE.string -> UpdateType.URGENT_UPDATE
        else -> UpdateType.NO_UPDATE
        }

    /**
     * NO_UPDATE falls to 0, but startUpdate returns before calling this for that type.
     */
    private fun toCode(updateType: UpdateType): Int {
        return when(updateType) {
            UpdateType.SOFT_UPDATE -> AppUpdateType.FLEXIBLE
            UpdateType.URGENT_UPDATE -> AppUpdateType.IMMEDIATE
            else -> 0
        }
    }

    private fun startUpdate(activity: Activity, appUpdateInfo: AppUpdateInfo) {
        val updateType = readUpdateType()
        if(updateType == UpdateType.NO_UPDATE) return

        // The listener is registered before startUpdateFlow, so it is already in place when
        // download states begin to arrive.
        if (updateType == UpdateType.SOFT_UPDATE) appUpdateManager?.let { completeWhenDownloaded(it) }

        appUpdateManager?.startUpdateFlow(
                appUpdateInfo,
                activity,
                AppUpdateOptions.newBuilder(toCode(updateType)).build())
    }

    private fun completeWhenDownloaded(manager: AppUpdateManager) {
        manager.registerListener(object : InstallStateUpdatedListener {
            override fun onStateUpdate(state: InstallState) {
                if (state.installStatus() == InstallStatus.DOWNLOADED) {
                    // The listener removes itself before completing, so each registered listener
                    // triggers completeUpdate at most once.
                    manager.unregisterListener(this)
                    manager.completeUpdate()
                }
            }
        })
    }
}
