/*
 * Shows a popup that praises today's step total, tells how many stored days reached a rounded-down
 * step mark, and offers buttons that open the Facebook, Instagram and Twitter pages. The step
 * total arrives through the arguments set by newInstance and is read in onCreateView.
 * onViewCreated then wires the icons, fills the texts and logs the view. Each social button tries
 * an app intent first, hands Launcher a web intent to fall back on, and logs the chosen channel.
 */
package app.popup

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import app.util.UsageTracker
import app.util.UsageTracker.Category
import app.util.UsageTracker.ContentType
import app.util.UsageTracker.ShareMethod
import app.util.DateUtil
import app.util.Launcher
import app.util.ThemePalette
import app.util.ViewVisibility
import com.my.hi.steps.R
import com.melvetor.stepsapp.ViewIds
import com.melvetor.stepsapp.model.BaseInterval
import com.melvetor.stepsapp.model.Coach
import com.melvetor.stepsapp.model.DayInterval
import java.text.NumberFormat
import java.util.HashMap
import java.util.Locale
import kotlin.math.floor
import timber.log.Timber

class FollowUsFragment : SharePopupFragment() {
    /**
     * These cast lookups by id from the base class; they work only once onCreateView has returned
     * the layout.
     */
    private val popup_title get() = getViewById(ViewIds.popup_title) as TextView
    private val popup_message get() = getViewById(ViewIds.popup_message) as TextView
    private val coach get() = getViewById(ViewIds.coach) as ImageView
    private val share_facebook get() = getViewById(ViewIds.share_facebook) as ImageView
    private val share_instagram get() = getViewById(ViewIds.share_instagram) as ImageView
    private val share_twitter get() = getViewById(ViewIds.share_twitter) as ImageView

    companion object Factory {
        @JvmStatic
        fun newInstance(steps: Int): FollowUsFragment {
            val fragment = FollowUsFragment()
            val args = Bundle()
            // Stored under the same key that onCreateView reads back and casts to Int.
            args.putSerializable("steps", steps)
            fragment.arguments = args
            return fragment
        }
    }

    private var steps = 0
    /**
     * Reset at each showMotivationPopup call and filled from the stored day intervals.
     */
    private var matchingDayCount: Int = 0

    private fun openFacebookPage(view: View) {
        Timber.d("onFacebookClicked")
        val fbIntent = Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/YOUR_FACEBOOK_PAGE_ID"))
        // The lambda builds a web intent and launches it the same way, as the fallback for the app
        // link.
        Launcher.startOrFallback(requireContext(), fbIntent) {
            val fallbackIntent =
                Intent(Intent.ACTION_VIEW, Uri.parse("https://m.facebook.com/SampleStudioCrew/"))
            Launcher.startOrFallback(requireContext(), fallbackIntent)
        }
        // Logged after the launch attempt, whichever intent ends up being used.
        trackShareChannel(ShareMethod.FACEBOOK)
    }

    private fun openInstagramPage(view: View) {
        Timber.d("onInstagramClicked")
        val igIntent: Intent =
            Intent(Intent.ACTION_VIEW, Uri.parse("http://instagram.com/_u/samplestudio"))
        // Limits the intent to the Instagram app, so no other app handles the profile link.
        igIntent.setPackage("com.instagram.android")
        Launcher.startOrFallback(requireContext(), igIntent) {
            val fallbackIntent: Intent =
                Intent(Intent.ACTION_VIEW, Uri.parse("http://instagram.com/samplestudio"))
            Launcher.startOrFallback(requireContext(), fallbackIntent)
        }
        trackShareChannel(ShareMethod.INSTAGRAM)
    }

    private fun openTwitterPage(view: View) {
        Timber.d("onTwitterClicked")
        val twIntent: Intent =
            Intent(Intent.ACTION_VIEW, Uri.parse("twitter:///user?screen_name=SampleStudioCrew"))
        twIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        Launcher.startOrFallback(requireContext(), twIntent) {
            val fallbackIntent: Intent =
                Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/SampleStudioCrew"))
            Launcher.startOrFallback(requireContext(), fallbackIntent)
        }
        trackShareChannel(ShareMethod.TWITTER)
    }

    private fun showMotivationPopup() {
        // Thresholds: 7500 or more steps gives the impressive title, 5000 to 7499 the great one,
        // and anything lower the keep-it-up one.
        val motivation: String = when {
            steps >= 7500 -> getString(R.string.history_motivation_impressive)
            steps >= 5000 -> getString(R.string.history_motivation_great)
            else -> getString(R.string.history_motivation_keepitup)
        }
        // round down to full thousands, or to full hundreds below 1000
        val stepsLimit: Int = if (steps >= 1000) {
            (floor(steps / 1000.toDouble()) * 1000).toInt()
        } else {
            (floor(steps / 100.toDouble()) * 100).toInt()
        }

        popup_title.text = motivation
        // Example: 7,842 steps gives a mark of 7000, 640 gives 600 and 50 gives 0; the mark is
        // formatted for the default locale.
        val stepsLimitString = NumberFormat.getNumberInstance(Locale.getDefault()).format(stepsLimit)

        matchingDayCount = 0
        // Counts every day interval returned for the start of today whose steps reach the mark.
        BaseInterval.getIntervalsForClass(DayInterval::class.java, DateUtil.startOfTodayUtc()).forEach {
            if (it.steps >= stepsLimit) {
                matchingDayCount++
            }
        }

        val matchingDayCountString = NumberFormat.getNumberInstance(Locale.getDefault()).format(matchingDayCount)
        // Marks of 500 or less, that is fewer than 600 steps, hide the message instead of showing
        // a count.
        if (stepsLimit <= 500) {
            ViewVisibility.makeInvisible(popup_message)
        } else {
            matchingDayCount++

            popup_message.text = getString(R.string.follow_us_message_steps, stepsLimitString, matchingDayCountString)
        }
    }

    /**
     * Logs a Channels event carrying the channel title under the screen-flow key.
     */
    private fun trackShareChannel(method: ShareMethod) {
        val params = HashMap<String, String>()
        params[ContentType.ACTIVITY_SCREEN_FLOW.title] = method.title
        UsageTracker.logEvent("Channels", params)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The dismiss button lives in the host activity, not in this fragment's layout, so it is
        // looked up there and relabelled Done in the theme's accent color.
        popupActivity.findViewById<Button>(ViewIds.popup_dismiss_button).setText(R.string.Done)
        popupActivity.findViewById<Button>(ViewIds.popup_dismiss_button).setTextColor(ThemePalette.forTheme(context).accentColor);
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Throws if the arguments or the steps entry are missing, so the fragment has to be
        // created through newInstance.
        steps = arguments!!.get("steps") as Int

        return inflater.inflate(R.layout.content_popup_shared_results, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The view properties resolve only after onCreateView has returned the layout.
        coach.setImageDrawable(Coach(requireContext()).getCoachDrawable(Coach.CoachState.HAPPY))

        share_facebook.setImageResource(R.drawable.ic_iconfollowfacebook)
        share_instagram.setImageResource(R.drawable.ic_iconfollowinstagram)
        share_twitter.setImageResource(R.drawable.ic_iconfollowtwitter)

        share_facebook.setOnClickListener { openFacebookPage(it) }
        share_instagram.setOnClickListener { openInstagramPage(it) }
        share_twitter.setOnClickListener { openTwitterPage(it) }

        // Runs after the click wiring; it needs the text views and the steps read in onCreateView.
        showMotivationPopup()

        // Logs one view event each time the view is created.
        val params = HashMap<String, String>()
        params[ContentType.ACTIVITY_SCREEN_FLOW.title] = "FollowUsView"
        UsageTracker.logViewItem("FollowUsView", ContentType.ACTIVITY_SCREEN_FLOW, Category.INSIGHTS,
            params)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
