/*
 * Decides whether to ask for an app rating from the cached step count and the days since install
 * or since the last prompt, then runs the Play in-app review flow. Any non-NONE answer from
 * getPromptMode stores the current time. requestReview chains two asynchronous tasks and finally
 * closes a PopupActivity.
 */
package app.review

import android.app.Activity
import android.content.Context
import analytics2.StepCache
import app.prefs.PreferenceKeys
import app.util.FeatureFlags
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import com.google.android.play.core.tasks.Task
import com.melvetor.stepsapp.popup.PopupActivity
import timber.log.Timber

class InAppReview {

    companion object {

        /**
         * Float, so elapsed days keep their fraction: 36 hours gives 1.5.
         */
        private const val MILLIS_IN_A_DAY = 1000L * 60L * 60L * 24.toFloat()

        private const val MIN_STEPS_STEPS_APP = 5000
        private const val MIN_STEPS_GOOGLE_API = 7500

        @JvmStatic
        fun getPromptMode(context: Context): PromptMode {
            // The higher threshold is checked first: 8000 steps gives GOOGLE_API, 6000 gives
            // STEPS_APP, and under 5000 returns NONE before any preference is read or written.
            val promptMode = if (StepCache.steps >= MIN_STEPS_GOOGLE_API) {
                PromptMode.GOOGLE_API
            } else if (StepCache.steps >= MIN_STEPS_STEPS_APP) {
                PromptMode.STEPS_APP
            } else {
                return PromptMode.NONE
            }
            // prompt only after the configured number of days since install or since the last prompt
            val now = System.currentTimeMillis()
            val installedAt = PreferenceKeys.premiumStore().getFirstInstallDate(context)
            val lastPrompt = PreferenceKeys.premiumStore().getRatingTimestamp(context, 0L)
            val lastRelease = PreferenceKeys.premiumStore().getRatingTimestamp(context, 0L)
            // First prompt: no stored timestamp, and strictly more days since install than the
            // flag; an install 10.5 days ago with a flag of 10 qualifies.
            if (lastPrompt == 0L && lastRelease == 0L && (now - installedAt) / MILLIS_IN_A_DAY > FeatureFlags.getAppRatingInstallDays()) {
                PreferenceKeys.premiumStore().setRatingTimestamp(context, now)
                return promptMode
            }
            // Later prompts are gated by the days since the stored timestamp, which the write
            // above makes nonzero.
            if (lastPrompt != 0L && (now - lastRelease) / MILLIS_IN_A_DAY > FeatureFlags.getRatingInterval()) {
                PreferenceKeys.premiumStore().setRatingTimestamp(context, now)
                return promptMode
            }
            return PromptMode.NONE
        }

        @JvmStatic
        fun requestReview(activity: Activity?) {
            activity?.let {
                val manager = ReviewManagerFactory.create(it)
                // The listener runs when the request finishes, whether it succeeded or failed.
                manager.requestReviewFlow().addOnCompleteListener {
                    task -> launchReviewFlow(activity, manager, task)
                }
            }
        }

        private fun launchReviewFlow(activity: Activity?, manager: ReviewManager, task: Task<ReviewInfo>) {
            if (task.isSuccessful) {
                activity?.let {
                    manager.launchReviewFlow(it, task.result)
                    .addOnCompleteListener { result -> finishPopupActivity(activity, result) }
                }
            } else {
                // Only the exception's cause is logged; without one, the failure passes silently.
                task.exception?.cause?.let { Timber.d(it) }
            }
        }

        private fun finishPopupActivity(activity: Activity?, task: Task<Void>) {
            // Runs whatever the review outcome; activities other than PopupActivity stay open.
            if (activity !is PopupActivity) return
            activity.finish()
        }
    }

    enum class PromptMode {
        NONE, STEPS_APP, GOOGLE_API
    }
}
