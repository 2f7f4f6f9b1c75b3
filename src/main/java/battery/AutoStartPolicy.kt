package battery

import android.content.Context
import android.os.Build
import android.os.PowerManager
import app.util.RomDetector

/**
 * Whether the system may stop the app in the background: the battery optimisation exemption
 * (PowerManager) and the vendor ROMs' own auto-start settings. SetupActivity knows it as
 * BatteryOptimizationCheck.
 */
object AutoStartPolicy {
    /** Battery optimisations exist from Android 6 (API 23). */
    fun canCheckBatteryOptimizations(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M

    fun isIgnoringBatteryOptimizations(context: Context): Boolean =
        (context.getSystemService(Context.POWER_SERVICE) as? PowerManager)
            ?.isIgnoringBatteryOptimizations(context.packageName) == true

    /** The vendor ROMs have an auto-start setting that the setup screen walks through. */
    fun isAutoStartAvailable(context: Context): Boolean = RomDetector.isCustomRom()

    fun isAvailable(): Boolean = canCheckBatteryOptimizations()

    fun isIgnoringOptimizations(context: Context): Boolean = isIgnoringBatteryOptimizations(context)
}

typealias BatteryOptimizationCheck = AutoStartPolicy
