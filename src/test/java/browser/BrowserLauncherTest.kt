/*
 * Checks that MainActivity opens push links given as launch extras: a blog push opens the post in
 * a custom tab, and a link push opens its url. openedBy starts the app with consent, launches
 * MainActivity with the extras and returns the first ACTION_VIEW intent started. It fails if no
 * such intent was started.
 */
package browser

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.melvetor.stepsapp.StepsApp
import com.melvetor.stepsapp.steps.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testing.TestHost

@RunWith(RobolectricTestRunner::class)
class BrowserLauncherTest {

    private fun openedBy(extras: Intent): Intent {
        val app = TestHost.startWithConsent()
        val main = Robolectric.buildActivity(MainActivity::class.java, extras).setup().get()
        return generateSequence { shadowOf(main).nextStartedActivity }.first { it.action == Intent.ACTION_VIEW }
    }

    @Test
    fun aBlogPushOpensThePostInACustomTab() {
        val opened = openedBy(Intent().putExtra("type", "blog").putExtra("article", "post-1"))
        assertEquals(Uri.parse("https://blog.pedometer.example/post-1"), opened.data)
        // The custom tabs session extra marks the view intent as a custom tab rather than a plain
        // browser view.
        assertEquals(true, opened.hasExtra("android.support.customtabs.extra.SESSION"))
    }

    @Test
    fun aLinkPushOpensThePage() {
        // The url extra carries the full address, which becomes the intent's data unchanged.
        val opened = openedBy(Intent().putExtra("type", "link").putExtra("url", "https://example.org/page"))
        assertEquals(Uri.parse("https://example.org/page"), opened.data)
    }
}
