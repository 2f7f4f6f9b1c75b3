/*
 * Builds a plain-text diagnostic report, one "Label: value" line per item, by appending to a
 * StringBuilder in a fixed order. It covers the app version, last update date, step sensor type,
 * the wake-lock preference, device and Android version, and any challenges ID. Lines that depend
 * on the API level, on battery-optimization support, on a detected vendor skin or on a stored ID
 * are left out when they do not apply. The companion object is named ReportBuilder, so callers use
 * SupportInfo.buildReport(context) with no instance.
 */
package app.util

import android.app.usage.UsageStatsManager
import android.content.Context
import android.os.Build
import app.prefs.PreferenceKeys
import battery.AutoStartPolicy
import com.melvetor.stepsapp.StepsApp
import java.text.DateFormat
import java.util.Date

class SupportInfo {
  companion object ReportBuilder {
    fun buildReport(context: Context): String {
      return StringBuilder().apply {
        appendLine("StepsApp v4.3.4 (264)")
        val lastUpdateTime = PreferenceKeys.premiumStore().getLastUpdateTime(context, 0L)
        // A stored time of 0 is the default when no update was ever recorded, so the report says "not
        // updated" rather than showing a 1970 date.
        val lastUpdateDate = if (lastUpdateTime == 0L) {
          "not updated"
        } else {
          DateFormat.getDateInstance().format(Date(lastUpdateTime))
        }

        appendLine("Last update: $lastUpdateDate")
        appendLine("Sensor: ${Helper.getStepSensorType(context).name}")
        appendLine("StayAwake: ${PreferenceKeys.pauseFlagSource().isWakeLockEnabled(context, false)}")
        // appStandbyBucket exists only from API 28; if the service lookup or cast yields null, the
        // line prints "Bucket: null" instead of being skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
          val appStandbyBucket =
            (context.getSystemService(Context.USAGE_STATS_SERVICE) as? UsageStatsManager)?.appStandbyBucket
          appendLine("Bucket: $appStandbyBucket")
        }
        if (AutoStartPolicy.canCheckBatteryOptimizations()) {
          appendLine("Battery optimizations ignored: ${AutoStartPolicy.isIgnoringBatteryOptimizations(context)}")
        }
        appendLine("Device: ${deviceName()}")
        appendLine("Android: ${Build.VERSION.RELEASE} (${Build.VERSION.SDK_INT})")

        // The when stops at the first match, so MIUI is checked before EMUI and EMUI before
        // Samsung; a device matching none gets null.
        val oemSkinVersion = when {
          RomDetector.isMiui() -> "MiUI ${RomDetector.getMiuiVersion()}"
          RomDetector.isEmui() -> "EmUI ${RomDetector.getEmuiVersion()}"
          RomDetector.isSamsung(context) -> "One UI ${RomDetector.getSemVersion()}"
          else -> null
        }

        // This skips both the null from the else branch and an empty version string.
        if (!oemSkinVersion.isNullOrEmpty()) {
          appendLine("OEM: $oemSkinVersion")
        }

        val challengesId = StepsApp.getInstance().accountManager.getChallengesId()
        if (!challengesId.isNullOrEmpty()) {
          appendLine("Challenges ID: $challengesId")
        }
      }.toString()

    }

    private fun deviceName(): String {
      val man = Build.MANUFACTURER
      val model = Build.MODEL
      // The contains check is case-sensitive: manufacturer "Google" with model "Pixel 7" gives
      // "Google Pixel 7", while a model "Google Pixel" is returned unchanged.
      return if (model.contains(man)) model else "$man $model"
    }
  }
}
