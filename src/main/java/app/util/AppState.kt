/*
 * Collects app-wide device checks and process-wide flags. Each top-level function delegates to the
 * Helper object. Helper answers device questions (step sensors, screen size, layout direction,
 * install day) from the package manager, resources and stored preferences, and it fixes the
 * calories goal before a LocalUser is saved. The flags are plain globals, and @JvmField exposes
 * them to Java as static fields; nothing here synchronizes access to them.
 */
package app.util

import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.util.DisplayMetrics
import androidx.core.text.TextUtilsCompat
import androidx.core.view.ViewCompat
import app.prefs.PreferenceKeys
import com.melvetor.stepsapp.account.LocalUserStore
import com.melvetor.stepsapp.account.LocalUser
import java.util.Calendar
import java.util.Date
import java.util.Locale

private val helper = Helper

fun isInstalledToday(context: Context): Boolean {
    return helper.isInstalledToday(context)
}

fun getPurchaseProvider(): StoreType {
    return helper.getPurchaseProvider()
}

fun isRtlLocale(): Boolean {
    return helper.isRtlLocale()
}

fun usesFallbackTracking(context: Context?): Boolean {
    return helper.usesFallbackTracking(context)
}

fun saveUser(context: Context, localUser: LocalUser) {
    helper.saveUser(context, localUser)
}

/** The step sync mode that MainActivity chose on its last resume (true: Google Fit). */
var googleFitModeEnabled: Boolean = false

/**
 * Computed on every read from ActivityCounter and never cached.
 */
val isInForeground: Boolean
    get() = ActivityCounter.isInForeground()

/** Offer the one-time purchase instead of the subscription (StepsApp reads it at each start). */
@JvmField
var flagC: Boolean = false
@JvmField
var stateFlag: Boolean = false
@JvmField
var sessionFlag: Boolean = false
@JvmField
var pendingFlag: Boolean = false
@JvmField
var updateFlag: Boolean = false

object Helper {
    /**
     * True only when the first install date falls on today's date in the default time zone. Year
     * is compared too, because DAY_OF_YEAR repeats every year.
     */
    fun isInstalledToday(context: Context): Boolean {
        val time = PreferenceKeys.premiumStore().getFirstInstallDate(context)
        val installed = Calendar.getInstance().apply { this.time = Date(time) }
        val today = Calendar.getInstance().apply { this.time = Date() }
        // Example: day 40 of last year against day 40 of this year matches on DAY_OF_YEAR but
        // fails on YEAR, so the result is false.
        return installed.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR) &&
            installed.get(Calendar.YEAR) == today.get(Calendar.YEAR)
    }

    /**
     * MOTION_SENSOR is chosen exactly when hasStepSensor is true.
     */
    fun getStepSensorType(context: Context): SensorType {
        return if (hasStepSensor(context)) SensorType.MOTION_SENSOR else SensorType.ACCELEROMETER
    }

    fun getPurchaseProvider(): StoreType {
        return StoreType.REVENUECAT
    }

    /**
     * True only if the package manager reports both the step counter and the step detector
     * features; a null context or package manager gives false.
     */
    fun hasStepSensor(context: Context?): Boolean {
        if (context?.packageManager?.hasSystemFeature(PackageManager.FEATURE_SENSOR_STEP_COUNTER) != true) {
            return false
        }
        return context.packageManager?.hasSystemFeature(PackageManager.FEATURE_SENSOR_STEP_DETECTOR) == true
    }

    fun isCustomSourceSet(): Boolean {
        // The flag is compared as text: true only when it is non-empty, is not "disable", and
        // differs from the running version name. Example: "2.3.1" on version "2.3.0" gives true,
        // and "2.3.0" gives false.
        val sampleRate = FeatureFlags.getPerformanceMonitoringSampleRate().toString()
        return sampleRate.isNotEmpty() && sampleRate != "disable" && AppInfo.versionName != sampleRate
    }

    fun isRtlLocale(): Boolean {
        return TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) != ViewCompat.LAYOUT_DIRECTION_LTR
    }

    /**
     * Ads are off when the ad SDK was never started: there is no banner that could be hidden.
     */
    fun hasAdsDisabled(@Suppress("UNUSED_PARAMETER") context: Context): Boolean {
        return !ads.AdsManager.isInitialized()
    }

    fun isSmallScreenLowDensity(context: Context): Boolean {
        // True for small or normal screen-size buckets at xhdpi (320 dpi) or lower; large screens,
        // or xxhdpi and above, give false.
        return (context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) <= Configuration.SCREENLAYOUT_SIZE_NORMAL && context.resources.displayMetrics.densityDpi <= DisplayMetrics.DENSITY_XHIGH
    }

    fun usesFallbackTracking(context: Context?): Boolean {
        // Fallback tracking applies when a step sensor is missing (or the context is null) or when
        // a custom ROM is detected.
        return !hasStepSensor(context) || RomDetector.isCustomRom()
    }

    fun saveUser(context: Context, user: LocalUser) {
        // The default goal is matched to gender: 300 becomes 200 for a non-male user and 200
        // becomes 300 for a male user, and any other goal is kept. The user object is changed in
        // place before it is stored.
        if (!user.genderMale && user.dailyCaloriesGoal == 300) {
            user.dailyCaloriesGoal = 200
        }
        if (user.genderMale && user.dailyCaloriesGoal == 200) {
            user.dailyCaloriesGoal = 300
        }
        LocalUserStore.save(context, user)
    }
}
