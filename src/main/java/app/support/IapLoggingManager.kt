/*
 * Turns on in-app purchase logging once enable is called, choosing between IapLogger and
 * IapLogUploader by the billing library version and a FeatureManager flag. Each method first
 * returns early when FensaTix has marked this object as crashed, and sends any Throwable to
 * FensaTix.handleCrash instead of throwing.
 */
package app.support

import android.content.pm.PackageManager
import com.facebook.FacebookSdk
import com.facebook.internal.FeatureManager
import fensatix.FensaTix
import java.util.concurrent.atomic.AtomicBoolean

object IapLoggingManager {
    /**
     * Shared flag read by logIfEnabled; it stays false until enable runs, so earlier calls do
     * nothing.
     */
    private val enabled = AtomicBoolean(false)

    @JvmStatic
    fun enable() {
        if (FensaTix.isCrashedObject(IapLoggingManager::class.java)) {
            return
        }
        try {
            enabled.set(true)
            logIfEnabled()
        } catch (t: Throwable) {
            FensaTix.handleCrash(t, IapLoggingManager::class.java)
        }
    }

    @JvmStatic
    fun logIfEnabled() {
        if (FensaTix.isCrashedObject(IapLoggingManager::class.java)) {
            return
        }
        try {
            if (enabled.get()) {
                if (isBillingClientV2OrAbove()) {
                    // Returning here skips the uploader, which runs only when billing is below v2
                    // or the flag is off.
                    if (FeatureManager.isEnabled(FeatureManager.Feature.IapLoggingLib2)) {
                        IapLogger.start(FacebookSdk.getApplicationContext())
                        return
                    }
                }
                IapLogUploader.startTracking()
            }
        } catch (t: Throwable) {
            FensaTix.handleCrash(t, IapLoggingManager::class.java)
        }
    }

    private fun isBillingClientV2OrAbove(): Boolean {
        if (FensaTix.isCrashedObject(this)) {
            return false
        }
        try {
            val context = FacebookSdk.getApplicationContext()
            val ai = context.packageManager.getApplicationInfo(
                    context.packageName,
                    PackageManager.GET_META_DATA)
            if (ai != null) {
                val version = ai.metaData.getString(
                        "com.google.android.play.billingclient.version")
                if (version == null) {
                    return false
                }
                // Only the text before the first dot counts: "3.0.1" gives 3 and true, while a
                // non-numeric part throws NumberFormatException, caught below as false.
                val majorVersion = Integer.parseInt(version.split(".", limit = 3)[0])
                return majorVersion >= 2
            }
        } catch (e: Exception) {
            // no op
        } catch (t: Throwable) {
            FensaTix.handleCrash(t, this)
        }
        return false
    }
}
