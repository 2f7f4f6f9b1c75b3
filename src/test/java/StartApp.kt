import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.melvetor.stepsapp.SplashActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLooper
import standin.server.StandInServer
import testing.TestHost
import java.io.File
import java.util.concurrent.TimeUnit

/** The start command (README, Start): runs the app under Robolectric from its launcher, SplashActivity, with the
 *  stand-in server as its backend, agrees to the privacy question, opens the activity it starts (the main screen),
 *  prints the texts it shows and draws it to target/start-screen.png. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        val server = StandInServer().start()
        // Set before TestHost.init and before any activity is built, so code that reads
        // api.baseUrl at startup gets the server's port.
        System.setProperty("api.baseUrl", "http://127.0.0.1:${server.port}")
        TestHost.init(RuntimeEnvironment.getApplication())
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        (ShadowAlertDialog.getLatestDialog() as AlertDialog?)?.getButton(DialogInterface.BUTTON_POSITIVE)?.performClick()
        // Runs the work queued on the main looper after the click, so the splash has started its
        // next activity before it is read.
        ShadowLooper.idleMainLooper()
        // If the splash started nothing, this is null, and the lines that follow fail.
        val next = shadowOf(splash).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        val main = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next).setup().get()
        // Moves the looper clock 3 seconds ahead, so delayed posts of the main screen run before
        // its texts are read.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
        println("Started ${main.javaClass.name}; it shows:")
        texts(main.window.decorView).forEach { println("  $it") }
        val screen = main.window.decorView
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(bitmap))
        File("target/start-screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen drawn to target/start-screen.png")
        println("The stand-in server has installs ${server.installs.values} and users ${server.users.values}")
        server.stop()
    }

    /**
     * Walks the view tree depth first. Hidden or gone views are skipped with all their children,
     * and blank texts are dropped; buttons are TextViews too, so their labels are listed.
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
