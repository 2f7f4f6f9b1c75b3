/*
 * Runs the rating popup inside popupActivity. The user picks one of three faces, the choice is
 * logged, and the coach image and texts change to match. A follow-up button may then be offered. A
 * happy choice under "RatingUserView" leads to the store listing, and under "RatingForceView" it
 * hands off to the OnGoogleRating listener registered through setOnGoogleRatingListener. Neutral
 * or sad offers a feedback e-mail. The face buttons live in popupActivity's layout, so the
 * fragment shows that container when it is created and hides it once a choice has been handled.
 */
package com.melvetor.stepsapp.rating

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import app.popup.SharePopupFragment
import com.melvetor.stepsapp.account.LocalUserStore
import app.util.UsageTracker
import app.util.UsageTracker.Category
import app.util.UsageTracker.ContentType
import app.util.SupportInfo
import app.util.ViewVisibility
import app.util.Impl
import app.util.Launcher
import com.melvetor.stepsapp.R
import com.melvetor.stepsapp.ViewIds
import com.melvetor.stepsapp.model.Coach

class RatingPopupFragment : SharePopupFragment() {

    /**
     * value is the number passed to UsageTracker.logRating: 1 for happy, 2 for neutral, 3 for sad.
     */
    sealed class RatingChoice(val value: Int) {
        object Happy : RatingChoice(1)
        object Neutral : RatingChoice(2)
        object Sad : RatingChoice(3)
    }

    /**
     * While this is null, a happy choice under "RatingForceView" is only logged and nothing else
     * happens.
     */
    private var googleRatingListener: OnGoogleRating? = null

    /**
     * The inherited event decides the happy path; for a happy choice under any event other than
     * "RatingUserView", the coach and texts stay as they were.
     */
    private fun showRatingChoice(choice: RatingChoice) {
        trackRatingChoice(choice)

        when (choice) {
            RatingChoice.Happy -> if (event == "RatingUserView") {
                showCoach(Coach.CoachState.HAPPY)
                setTitleAndDescription(getString(R.string.rating_title_happy), getString(R.string.rating_detail_happy_play_store))
            }
            RatingChoice.Neutral -> {
                showCoach(Coach.CoachState.NEUTRAL)
                setTitleAndDescription(getString(R.string.rating_title_unhappy), getString(R.string.rating_detail_unhappy))
            }
            RatingChoice.Sad -> {
                showCoach(Coach.CoachState.SAD)
                setTitleAndDescription(getString(R.string.rating_title_bad), getString(R.string.rating_detail_bad))
            }
        }

        when {
            // The first matching branch wins. Happy under an unknown event adds no button but
            // still hides the faces, while the early return in the force branch leaves the face
            // buttons visible.
            choice == RatingChoice.Happy && event == "RatingUserView" ->
                addButton1(getString(R.string.rating_rate_5_stars)).setOnClickListener { openPlayStoreRating() }
            choice == RatingChoice.Happy && event == "RatingForceView" -> {
                googleRatingListener?.onGoogleRatingRequested()
                return
            }
            choice == RatingChoice.Neutral || choice == RatingChoice.Sad ->
                addButton1(getString(R.string.send_feedback)).setOnClickListener { sendFeedbackEmail() }
        }

        ViewVisibility.hide(popupActivity.findViewById<ConstraintLayout>(ViewIds.rating_button_container))
    }

    /**
     * A missing context returns without doing anything. The ".debug" suffix is stripped so debug
     * builds open the release listing, e.g. "a.b.app.debug" becomes "a.b.app". The activity is
     * finished after launching, whichever intent opened.
     */
    private fun openPlayStoreRating() {
        var packageName = context?.packageName ?: return
        if (packageName.contains(".debug")) {
            packageName = packageName.replace(".debug", "")
        }
        // Falls back to the web store listing when the store app cannot be opened
        Launcher.startOrFallback(requireContext(), Impl.marketIntent(packageName)) {
            Launcher.startOrFallback(requireContext(), Impl.webStoreIntent(packageName))
        }
        requireActivity().finish()
    }

    /**
     * Builds a plain-text send intent with the support report as its body. The subject gains "
     * Pro" for pro users, and the intent is wrapped in a chooser titled with contact_us.
     */
    private fun sendFeedbackEmail() {
        val context = requireContext()
        val isPro = LocalUserStore.get(context).isPro
        val recipient = when {
            "production" == "beta" -> "beta@trackerapp.example"
            else -> "help@trackerapp.example"
        }
        val emailIntent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_EMAIL, arrayOf(recipient))
            putExtra(Intent.EXTRA_SUBJECT, "TrackerApp Android${if (isPro) " Pro" else ""} - Feedback")
        }
        emailIntent.putExtra(Intent.EXTRA_TEXT, SupportInfo.reporter.buildReport(requireContext()))
        Launcher.startOrFallback(requireContext(), Intent.createChooser(emailIntent, context.getString(R.string.contact_us)))
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.content_popup, container, false)
    }

    /**
     * Each creation resets the coach to the question face, makes the face container visible again,
     * and wires the three faces and the dismiss button.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        ViewVisibility.show(popupActivity.findViewById<ConstraintLayout>(ViewIds.rating_button_container))
        val coach = Coach(requireContext())
        requireView().findViewById<AppCompatImageView>(ViewIds.coach)
            .setImageDrawable(coach.getCoachDrawable(Coach.CoachState.QUESTION))
        popupActivity.findViewById<AppCompatImageView>(ViewIds.rating_button_happy)
            .setOnClickListener { onHappyClicked() }
        popupActivity.findViewById<AppCompatImageView>(ViewIds.rating_button_indifferent)
            .setOnClickListener { onNeutralClicked() }
        popupActivity.findViewById<AppCompatImageView>(ViewIds.rating_button_not_happy)
            .setOnClickListener { onSadClicked() }
        popupActivity.findViewById<Button>(ViewIds.popup_dismiss_button)
            .setOnClickListener { onDismissClicked() }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun onHappyClicked() = showRatingChoice(RatingChoice.Happy)

    private fun onNeutralClicked() = showRatingChoice(RatingChoice.Neutral)

    private fun onSadClicked() = showRatingChoice(RatingChoice.Sad)

    /**
     * Dismissing finishes the hosting activity, which closes the whole popup.
     */
    private fun onDismissClicked() = requireActivity().finish()

    /**
     * Only the two known event names log anything, each with its own content type and category.
     * For example, sad under "RatingForceView" logs value 3 with COMMUNICATION and ENGAGEMENT and
     * the extra map {title to "3"}.
     */
    private fun trackRatingChoice(choice: RatingChoice) {
        val event = event
        if (event == "RatingUserView") {
            val contentType = ContentType.SETTINGS_SCREEN_FLOW
            UsageTracker.logRating(choice.value, event, contentType, Category.INSIGHTS, mapOf(contentType.title to choice.value.toString()))
        }
        if (event == "RatingForceView") {
            val contentType = ContentType.COMMUNICATION
            UsageTracker.logRating(choice.value, event, contentType, Category.ENGAGEMENT, mapOf(contentType.title to choice.value.toString()))
        }
    }

    /**
     * Must be called before the user taps happy for the "RatingForceView" hand-off to reach
     * anyone; passing null clears it.
     */
    fun setOnGoogleRatingListener(listener: OnGoogleRating?) {
        googleRatingListener = listener
    }

    interface OnGoogleRating {
        fun onGoogleRatingRequested()
    }

}

/** The support report is built by SupportInfo's companion, which this fragment reaches as `reporter`. */
private val SupportInfo.ReportBuilder.reporter get() = this
