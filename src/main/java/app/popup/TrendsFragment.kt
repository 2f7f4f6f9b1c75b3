/*
 * Shows the trends upgrade teaser, with a title, description, animation and upgrade button, and
 * logs the view once the activity is created.
 */
package app.popup

import android.os.Bundle
import android.view.View
import app.util.UsageTracker
import app.util.UsageTracker.Category
import app.util.UsageTracker.ContentType
import app.util.UsageTracker.EventNames
import app.util.UsageTracker.EventNames.InHouseAd
import com.my.hi.steps.R
import com.melvetor.stepsapp.upgrade.UpgradeActivity
import java.util.HashMap

class TrendsFragment : SharePopupFragment() {

    companion object Factory {
        @JvmStatic
        fun newInstance(): TrendsFragment {
            // Takes no arguments; all content is set in onActivityCreated.
            return TrendsFragment()
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Set first because the upgrade click and trackActivation both read event; the upgrade
        // screen receives this same name.
        event =
            EventNames.mapper.getInHouseAdName(InHouseAd.TRENDS)

        val title = getString(R.string.trends)
        val description = getString(R.string.trends_info)
        setTitleAndDescription(title, description)

        val upgradeText = getString(R.string.upgrade)
        addButton1(upgradeText).setOnClickListener { onUpgradeClicked(it) }

        showLottieAnimation(R.raw.trends_popup)

        trackActivation()
    }

    private fun onUpgradeClicked(view: View) {
        UpgradeActivity.start(context, event)
    }


    /**
     * Logs a view-item event whose activation parameter carries the same name as the event.
     */
    private fun trackActivation() {
        val eventName = event
        val params = HashMap<String, String>()
        params[ContentType.ACTIVATION.title] = eventName
        UsageTracker.logViewItem(eventName, ContentType.ACTIVATION, Category.ENGAGEMENT,
            params)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
