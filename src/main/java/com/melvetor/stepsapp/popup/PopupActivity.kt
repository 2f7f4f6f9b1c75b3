/*
 * Shows one popup fragment in a single activity, chosen by the integer mode carried in its start
 * intent. The companion's entry points build that intent in open; start also picks which popup is
 * due and may follow it with a fullscreen ad. onCreate turns the mode into a fragment through
 * createPopup and finishes at once when the mode is unknown.
 */
package com.melvetor.stepsapp.popup

import ads.AdsManager
import ads.AdsManager.FullscreenAdType
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import app.popup.ChangeGoalFragment
import app.popup.FollowUsFragment
import app.popup.PromoAchievementFragment
import app.popup.RegionPopupFragment
import app.popup.TrendsFragment
import app.popup.WeeklyProgressPopup
import app.popup.WeeklySummaryPopup
import app.review.InAppReview
import com.melvetor.stepsapp.R
import com.melvetor.stepsapp.rating.RatingPopupFragment

/**
 * Hosts one app/popup fragment, chosen by the mode it is started with. The dismiss button, the two
 * action buttons, their separators and the share-button bar belong to this layout.
 */
class PopupActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_popup)
        findViewById<Button>(R.id.popup_dismiss_button).setOnClickListener { finish() }
        // After recreation the fragment manager has already restored the popup, so returning here
        // keeps a second copy out of the container.
        if (savedInstanceState != null) {
            // The restored rating popup has lost its event and listener; the intent's mode gives them again.
            (supportFragmentManager.findFragmentById(R.id.popup_container) as? RatingPopupFragment)
                ?.withEventAndListener(intent.getIntExtra(EXTRA_MODE, -1))
            return
        }
        // A missing mode reads as -1 and missing steps as 0.
        val fragment = createPopup(intent.getIntExtra(EXTRA_MODE, -1), intent.getIntExtra(EXTRA_STEPS, 0))
        // Unknown modes, -1 included, yield no fragment, so the activity closes instead of showing
        // an empty popup.
        if (fragment == null) {
            finish()
            return
        }
        supportFragmentManager.beginTransaction().replace(R.id.popup_container, fragment).commit()
    }

    /**
     * The steps value is used only by the steps share popup; both rating modes get the same
     * fragment and differ only in the event it is given.
     */
    private fun createPopup(mode: Int, steps: Int): Fragment? = when (mode) {
        trendsMode -> TrendsFragment.newInstance()
        stepsMode -> FollowUsFragment.newInstance(steps)
        regionMode -> RegionPopupFragment()
        weeklySummaryMode -> WeeklySummaryPopup()
        weeklyProgressMode -> WeeklyProgressPopup()
        promoMode -> PromoAchievementFragment()
        upgradeAdMode -> ChangeGoalFragment()
        ratingMode, googleRatingMode -> RatingPopupFragment().withEventAndListener(mode)
        else -> null
    }

    private fun RatingPopupFragment.withEventAndListener(mode: Int) = apply {
        // ratingMode gives the user view event; every other mode gives the force view event,
        // including googleRatingMode and -1 on restore.
        event = if (mode == ratingMode) "RatingUserView" else "RatingForceView"
        // A request for the store rating runs the in-app review flow from this activity.
        setOnGoogleRatingListener(object : RatingPopupFragment.OnGoogleRating {
            override fun onGoogleRatingRequested() = InAppReview.requestReview(this@PopupActivity)
        })
    }

    companion object {
        private const val EXTRA_MODE = "popup_mode"
        private const val EXTRA_STEPS = "popup_steps"

        /**
         * Modes 0 to 8 travel as the intent's mode extra; stepsMode is the only public one, for
         * callers of showStepsResult.
         */
        private const val trendsMode = 0
        const val stepsMode = 1
        private const val regionMode = 2
        private const val weeklySummaryMode = 3
        private const val weeklyProgressMode = 4
        private const val promoMode = 5
        private const val upgradeAdMode = 6
        private const val ratingMode = 7
        private const val googleRatingMode = 8

        /**
         * Opens the first popup whose decider calls for it, with its fullscreen ad for users
         * without pro. Each decider records its showing when it answers true, so the later ones
         * are not asked then.
         */
        @JvmStatic
        fun start(context: Context, isPro: Boolean) {
            // The deciders are asked in this order, so a weekly summary wins over weekly progress,
            // then the achievement promo, then the upgrade ad; the rating prompt comes last and
            // has no ad.
            val (mode, adType) = when {
                WeeklySummaryPopup.shouldShowPopup(context) -> weeklySummaryMode to FullscreenAdType.POPUP_WEEKLY_REPORT
                WeeklyProgressPopup.shouldShowPopup(context) -> weeklyProgressMode to FullscreenAdType.POPUP_WEEKLY_PROGRESS
                PromoAchievementFragment.shouldShowPromo(context) -> promoMode to FullscreenAdType.POPUP_GOAL_ACHIEVED
                ChangeGoalFragment.isUpgradeAdDue(context) -> upgradeAdMode to FullscreenAdType.POPUP_DAILY_GOALS_UPGRADE
                else -> when (InAppReview.getPromptMode(context)) {
                    InAppReview.PromptMode.STEPS_APP -> ratingMode to null
                    InAppReview.PromptMode.GOOGLE_API -> googleRatingMode to null
                    // No prompt is due: nothing is opened and no ad is shown.
                    InAppReview.PromptMode.NONE -> return
                }
            }
            open(context, mode, 0)
            // The ad is requested only after the popup has been started.
            if (!isPro && adType != null) {
                AdsManager.showFullscreenAd(context, adType)
            }
        }

        /** The trends teaser. */
        @JvmStatic
        fun showPopup(context: Context?) {
            // A null context opens nothing; showCountrySelection does the same.
            context?.let { open(it, trendsMode, 0) }
        }

        /** The shared result of a steps share. */
        @JvmStatic
        fun showStepsResult(mode: Int, context: Context, steps: Int) = open(context, mode, steps)

        @JvmStatic
        fun showCountrySelection(context: Context?) {
            context?.let { open(it, regionMode, 0) }
        }

        private fun open(context: Context, mode: Int, steps: Int) {
            val intent = Intent(context, PopupActivity::class.java)
                .putExtra(EXTRA_MODE, mode)
                .putExtra(EXTRA_STEPS, steps)
            // An activity starts the popup in its own task; any other context, such as an
            // application or a service, needs FLAG_ACTIVITY_NEW_TASK to start an activity.
            if (context !is android.app.Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
