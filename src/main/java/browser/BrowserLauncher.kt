package browser

import android.content.ActivityNotFoundException
import android.content.Context
import android.net.Uri
import android.webkit.URLUtil
import android.widget.Toast
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.ContextCompat
import app.prefs.PreferenceKeys
import app.util.Launcher
import com.my.hi.steps.R

class BrowserLauncher {

    companion object {
        /** The callers' names: a blog post in a custom tab, any other page through openUrl. */
        fun openInApp(context: Context?, blogPostUrl: String?) = openBlogPost(context, blogPostUrl)

        fun openExternal(context: Context, url: String) = openUrl(context, url)

        fun openUrl(context: Context, url: String) {

            val builder = CustomTabsIntent.Builder()
            // set toolbar color and/or setting custom actions before invoking build()
            // Once ready, call CustomTabsIntent.Builder#build() to create a
            // CustomTabsIntent and open the page
            builder.setToolbarColor(ContextCompat.getColor(context, R.color.ST_grey_cardview))
            builder.setShowTitle(true)
            val customTabsIntent = builder.build()


            val uri: Uri? = Uri.parse(url)

            // Accepts any string containing "://" even when URLUtil rejects it, so non-http
            // schemes still launch. Anything else is silently ignored.
            if (uri != null && (URLUtil.isValidUrl(uri.toString()) || url.contains("://"))) {
                try {
                    customTabsIntent.launchUrl(context, uri)
                } catch (exception: ActivityNotFoundException) {
                    // When no app can handle the intent, the raw URL is shown as a toast instead.
                    Toast.makeText(context, url, Toast.LENGTH_LONG).show()
                }

            }
        }

        fun openBlogPost(context: Context?, blogPostUrl: String?) {

            // A null context returns before any preference is touched.
            if (context == null) return

            // Whenever the blog-unvisited preference reads true, opening a blog post sets it to
            // false.
            if (PreferenceKeys.togglePrefs().isBlogUnvisited(context, true)) {
                PreferenceKeys.togglePrefs().setBlogUnvisited(context, false)
            }


            // A null or empty path opens the blog root. Otherwise the path is appended after the
            // trailing slash without encoding, so "post-1" becomes the root plus "post-1".
            val BlogPostUrl = if ((blogPostUrl == null || blogPostUrl!!.length == 0)) "https://blog.pedometer.example/" else "https://blog.pedometer.example/$blogPostUrl"


            val uri = Uri.parse(BlogPostUrl)

            val builder = CustomTabsIntent.Builder()
            // set toolbar color and/or setting custom actions before invoking build()
            // Once ready, call CustomTabsIntent.Builder#build() to create a
            // CustomTabsIntent and open the page
            builder.setToolbarColor(ContextCompat.getColor(context, R.color.ST_settings_toolbar))
            builder.setShowTitle(true)

            val customTabsIntent = builder.build()
            try {
                customTabsIntent.launchUrl(context, uri)
            } catch (exception: ActivityNotFoundException) {
                // Unlike openUrl, this falls back to launcher.onBrowserUnavailable rather than a
                // toast.
                Launcher.showNotFound(context)
            }

        }

    }
}
