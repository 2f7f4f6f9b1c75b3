/*
 * Base class for popup fragments inside PopupActivity that can share a snapshot of their content.
 * Once the view exists, it places a ShareButtonsFragment in the share buttons container. Each
 * share button logs an analytics event and hides the dismiss button. After short delays, it writes
 * the content view to a JPEG in the cache directory, passes its FileProvider URI to a
 * ShareActivity helper, and then shows the dismiss button labelled Done. The button and separator
 * helpers read popupActivity, so they can only run after onActivityCreated.
 */
package app.popup

import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import app.share.ShareButtonsFragment
import app.util.UsageTracker
import app.util.ShareTarget
import app.util.ThemePalette
import app.util.ViewVisibility
import com.airbnb.lottie.LottieAnimationView
import com.my.hi.steps.R
import com.melvetor.stepsapp.ViewIds
import com.melvetor.stepsapp.model.Coach
import com.melvetor.stepsapp.popup.PopupActivity
import com.melvetor.stepsapp.share.ShareActivity
import timber.log.Timber
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

abstract class SharePopupFragment : Fragment() {
    /**
     * Assigned in onActivityCreated; because it is lateinit, reading it earlier throws.
     */
    lateinit var popupActivity: PopupActivity

    /**
     * Label sent with every share event; it becomes "None" if nothing sets it before
     * onViewCreated.
     */
    lateinit var event: String

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        popupActivity = activity as PopupActivity

        popupActivity.findViewById<Button>(ViewIds.popup_dismiss_button).setOnClickListener { closeOnDismiss() }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.content_popup, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (!::event.isInitialized) {
            event = "None"
        }

        // Replace share button widget.
        val shareButtonsFragment = ShareButtonsFragment().apply {
            onWhatsappClick = { shareWithService(ShareTarget.SHARE_WHATSAPP) }
            onTwitterClick = { shareWithService(ShareTarget.SHARE_TWITTER) }
            onFacebookClick = { shareWithService(ShareTarget.SHARE_FACEBOOK) }
            onInstagramClick = { shareWithService(ShareTarget.SHARE_INSTAGRAM) }
            onMoreClick = { shareWithService(ShareTarget.SHARE_MORE) }
        }
        // The activity's fragment manager is used, so the container id is resolved in the activity
        // layout.
        activity!!.supportFragmentManager.beginTransaction().replace(R.id.share_buttons_container, shareButtonsFragment).commit()
    }

    private val viewCache = mutableMapOf<Int, View?>()

    open fun getViewById(id: Int): View? =
            viewCache.getOrPut(id) { view?.findViewById(id) }

    open fun clearViewCache() {
        viewCache.clear()
    }

    override fun onDestroyView() {
        // clearViewCache is open, so this call clears whichever cache map a subclass's override
        // uses.
        super.onDestroyView()
        clearViewCache()
    }

    /**
     * Swaps the Lottie view out for the static coach image of the given state; showLottieAnimation
     * does the reverse swap.
     */
    fun showCoach(state: Coach.CoachState) {
        ViewVisibility.hide(getViewById(ViewIds.lottie_icon) as LottieAnimationView?)
        ViewVisibility.show(getViewById(ViewIds.coach) as AppCompatImageView?)
        val coach = Coach(context!!)
        (getViewById(ViewIds.coach) as AppCompatImageView).setImageDrawable(coach.getCoachDrawable(state))
    }

    fun setTitleAndDescription(title: String, description: String) {
        (getViewById(ViewIds.title) as TextView).text = title
        (getViewById(ViewIds.description) as TextView).text = description
    }

    /**
     * The buttons belong to the activity layout, so they are looked up there and bypass the view
     * cache. The returned button lets the caller attach its click listener.
     */
    fun addButton1(title: String): Button {
        ViewVisibility.show(popupActivity.findViewById<Button>(ViewIds.button1))
        popupActivity.findViewById<Button>(ViewIds.button1).text = title
        popupActivity.findViewById<Button>(ViewIds.button1).setTextColor(ThemePalette.forTheme(context).accentColor)

        return popupActivity.findViewById(ViewIds.button1)
    }


    fun showLottieAnimation(res: Int) {
        ViewVisibility.show(getViewById(ViewIds.lottie_icon) as LottieAnimationView?)
        ViewVisibility.hide(getViewById(ViewIds.coach) as AppCompatImageView?)
        (getViewById(ViewIds.lottie_icon) as LottieAnimationView).setAnimation(res)
        (getViewById(ViewIds.lottie_icon) as LottieAnimationView).playAnimation()
    }

    fun addButton2(title: String): Button {
        ViewVisibility.show(popupActivity.findViewById<Button>(ViewIds.button2))
        popupActivity.findViewById<Button>(ViewIds.button2).text = title
        popupActivity.findViewById<Button>(ViewIds.button2).setTextColor(ThemePalette.forTheme(context).accentColor)

        return popupActivity.findViewById(ViewIds.button2)
    }

    /**
     * Shows separator1 and separator2 only beside a button that is visible at call time and always
     * shows separator3, so it belongs after the addButton calls.
     */
    fun hideUnusedSeparators() {
        if (popupActivity.findViewById<Button>(ViewIds.button1).visibility == View.VISIBLE) {
            ViewVisibility.show(popupActivity.findViewById<View>(ViewIds.separator1))
        }
        if (popupActivity.findViewById<Button>(ViewIds.button2).visibility == View.VISIBLE) {
            ViewVisibility.show(popupActivity.findViewById<View>(ViewIds.separator2))
        }
        ViewVisibility.show(popupActivity.findViewById<View>(ViewIds.separator3))
    }

    private fun closeOnDismiss() {
        activity!!.finish()
    }

    private fun shareWithService(service: ShareTarget) {
        logShareEvent(service)

        // Hides the button to dismiss the popup animated
        ViewVisibility.hide(popupActivity.findViewById<Button>(ViewIds.popup_dismiss_button))
        // The 200 ms delay gives the hide time to take effect. isAdded skips the share if the
        // fragment was removed meanwhile, since shareCoach needs its context.
        Handler(Looper.getMainLooper()).postDelayed({
            if (isAdded) {
                shareCoach(service)
            }
        }, 200)

    }

    private fun shareCoach(service: ShareTarget) {

        // If the image cannot be written, the dismiss button comes back so the popup can still be
        // closed, and nothing is shared.
        val uri = try {
            createShareImageUri()
        } catch (e: IOException) {
            ViewVisibility.show(popupActivity.findViewById<Button>(ViewIds.popup_dismiss_button))
            return
        }
        // SHARE_MORE and any other target without its own branch go to the generic helper.
        when (service) {
            ShareTarget.SHARE_WHATSAPP -> ShareActivity.shareToWhatsapp(activity, uri)
            ShareTarget.SHARE_FACEBOOK -> ShareActivity.shareToFacebook(activity, uri)
            ShareTarget.SHARE_TWITTER -> ShareActivity.shareToTwitter(activity, uri)
            ShareTarget.SHARE_INSTAGRAM -> ShareActivity.shareToInstagram(activity, uri)
            else -> ShareActivity.shareToMore(activity, uri)
        }

        Handler(Looper.getMainLooper()).postDelayed({
            showDoneButton()
        }, 500)
    }

    /**
     * Snapshots the content view into a file in the cache directory and returns a FileProvider URI
     * for it. Every share overwrites the same file. An IOException is logged and rethrown, so no
     * URI is returned for a file that was not written.
     */
    private fun createShareImageUri(): Uri {
        val view = getViewById(ViewIds.content) as LinearLayout
        // The drawing cache is on only for this capture; the finally block turns it off whether
        // the write succeeds or fails.
        view.isDrawingCacheEnabled = true
        view.buildDrawingCache()
        val bitmap = view.drawingCache

        val cachePath = File(context!!.cacheDir, "shareImages")
        try {
            if (!cachePath.exists()) {
                cachePath.mkdirs()
            }
            val stream = FileOutputStream(cachePath.toString() + "/image.jpg")
            // JPEG at quality 90 of 100; the stream is flushed and closed before the URI is built.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream)
            stream.flush()
            stream.close()
        } catch (e: IOException) {
            Timber.e(e)
            throw e
        } finally {
            view.isDrawingCacheEnabled = false
        }

        val newFile = File(cachePath, "image.jpg")
        return FileProvider.getUriForFile(context!!, "com.melvetor.stepsapp.provider", newFile)
    }


    /**
     * Called half a second after handing off to a share target; it restores the button that
     * shareWithService hid, now reading Done.
     */
    private fun showDoneButton() {
        ViewVisibility.show(popupActivity.findViewById<Button>(ViewIds.popup_dismiss_button))
        popupActivity.findViewById<Button>(ViewIds.popup_dismiss_button).text = context?.getString(R.string.Done)
    }


    /**
     * Each target maps to a share method, and anything unlisted counts as MORE. event is passed
     * both directly and as the value under the SHARING content type's title.
     */
    private fun logShareEvent(service: ShareTarget) {
        val contentType = UsageTracker.ContentType.SHARING
        // Log an event to Analytics.
        UsageTracker.logShare((if (service == ShareTarget.SHARE_WHATSAPP) {
            UsageTracker.ShareMethod.WHATSAPP
        } else if (service == ShareTarget.SHARE_FACEBOOK) {
            UsageTracker.ShareMethod.FACEBOOK
        } else if (service == ShareTarget.SHARE_TWITTER) {
            UsageTracker.ShareMethod.TWITTER
        } else if (service == ShareTarget.SHARE_INSTAGRAM) {
            UsageTracker.ShareMethod.INSTAGRAM
        } else {
            UsageTracker.ShareMethod.MORE
        }), event, contentType, UsageTracker.Category.ENGAGEMENT, hashMapOf(contentType.title to event))
    }
}
