package settingsui

import android.content.Intent
import android.net.Uri
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import app.util.HourlyActivityExport
import app.util.Launcher
import app.util.SupportInfo
import com.melvetor.stepsapp.R
import com.melvetor.stepsapp.account.LocalUserStore
import kotlinx.coroutines.launch
import java.io.File

/** The settings tab's export, import and feedback actions, run for SettingsFragment's rows and sheets. */
object SettingsActions {

    /** Writes the export zip into the folder the user picked. */
    @JvmStatic
    fun saveExport(fragment: Fragment, tree: Uri) {
        val context = fragment.requireContext().applicationContext
        fragment.lifecycleScope.launch { HourlyActivityExport.openExportStream(context, tree) }
    }

    /** Reads the .zip or .csv file the user picked. */
    @JvmStatic
    fun importFile(fragment: Fragment, uri: Uri) {
        val context = fragment.requireContext().applicationContext
        fragment.lifecycleScope.launch { HourlyActivityExport.importPickedFile(context, uri) }
    }

    /** Hands the export zip to another app, or to a mail app. */
    @JvmStatic
    fun sendExport(fragment: Fragment, email: Boolean) {
        val context = fragment.requireContext()
        fragment.lifecycleScope.launch {
            val file = File(context.cacheDir, "export").apply { mkdirs() }.resolve("StepsAppExport.zip")
            HourlyActivityExport.createZipExport(context).copyTo(file, true)
            val intent = Intent(Intent.ACTION_SEND).setType("application/zip")
                .putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, "com.melvetor.stepsapp.provider", file))
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            if (email) intent.selector = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
            Launcher.startOrFallback(context, Intent.createChooser(intent, context.getString(R.string.setting_export)))
        }
    }

    /** The feedback mail, with the support report as its text. */
    @JvmStatic
    fun sendFeedback(fragment: Fragment) {
        val context = fragment.requireContext()
        val isPro = LocalUserStore.get(context).isPro
        val intent = Intent(Intent.ACTION_SEND).setType("text/plain")
            .putExtra(Intent.EXTRA_EMAIL, arrayOf("help@trackerapp.example"))
            .putExtra(Intent.EXTRA_SUBJECT, "TrackerApp Android${if (isPro) " Pro" else ""} - Feedback")
            .putExtra(Intent.EXTRA_TEXT, SupportInfo.buildReport(context))
        Launcher.startOrFallback(context, Intent.createChooser(intent, context.getString(R.string.contact_us)))
    }
}
