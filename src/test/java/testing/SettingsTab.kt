/*
 * Opens MainActivity on its settings tab and finds settings rows by their title text. open selects
 * the tab and lets the fragment change finish. row lays out the tab's list large enough to bind
 * its rows, then returns the first bound row whose header shows the title, or throws if none does.
 */
package testing

import android.content.Context
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.melvetor.stepsapp.R
import com.melvetor.stepsapp.StepsApp
import com.melvetor.stepsapp.steps.MainActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The app started with consent given, its main screen open on the settings tab (as a user reaches it). */
object SettingsTab {
    fun open(): FragmentActivity {
        val app = TestHost.startWithConsent()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.menu_settings
        // Idling the main looper lets the fragment transaction that the tab switch starts commit
        // before row reads the container.
        shadowOf(Looper.getMainLooper()).idle()
        return main
    }

    /** The settings row showing this title, laid out. */
    fun row(activity: FragmentActivity, title: Int): android.view.View {
        // The fragment's root view must itself be the RecyclerView; any other root fails the cast.
        val list = activity.supportFragmentManager.findFragmentById(R.id.fragmentContainerView)!!.requireView() as RecyclerView
        val exactly = { size: Int -> android.view.View.MeasureSpec.makeMeasureSpec(size, android.view.View.MeasureSpec.EXACTLY) }
        // An exact 1080 by 20000 layout binds every row of the list, so each position can have a
        // holder. Positions that still have none are skipped.
        list.measure(exactly(1080), exactly(20000))
        list.layout(0, 0, 1080, 20000)
        val text = activity.getString(title)
        for (position in 0 until list.adapter!!.itemCount) {
            val holder = list.findViewHolderForAdapterPosition(position) ?: continue
            // The header is looked up with safe calls, so rows without setting_header never match
            // instead of throwing.
            if (text == holder.itemView.findViewById<android.widget.TextView?>(R.id.setting_header)?.text?.toString()) return holder.itemView
        }
        throw AssertionError("no row $text")
    }
}
