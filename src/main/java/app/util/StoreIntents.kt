/*
 * Builds ACTION_VIEW intents for an app's store listing from its package name. The market scheme
 * targets an installed store app, and the https form opens the same listing on the web. Neither
 * checks that some app can handle it, so starting one can still fail.
 */
package app.util

import android.content.Intent
import android.net.Uri

private val impl = Impl

fun marketIntent(appPackageName: String): Intent {
    return impl.marketIntent(appPackageName)
}

fun webStoreIntent(appPackageName: String): Intent {
    return impl.webStoreIntent(appPackageName)
}

object Impl {
    fun marketIntent(appPackageName: String): Intent {
        return Intent(
            Intent.ACTION_VIEW,
            Uri.parse("market://details?id=$appPackageName")
        )
    }

    fun webStoreIntent(appPackageName: String): Intent {
        return Intent(
            Intent.ACTION_VIEW,
            Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")
        )
    }
}
