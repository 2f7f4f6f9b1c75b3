/*
 * Applies the stored privacy choices to crash reporting and analytics. start hands the work to a
 * background coroutine, which reads three preference flags and switches Sentry on or off, toggles
 * Firebase analytics collection and sets an ad personalisation user property. Each flag defaults
 * to true when read. setSentryEnabled can also be called directly.
 */
package app.consent

import android.content.Context
import app.prefs.PreferenceKeys
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import com.google.firebase.analytics.FirebaseAnalytics
import com.my.hi.steps.R
import io.sentry.Sentry
import io.sentry.android.core.SentryAndroid
import io.sentry.android.core.SentryAndroidOptions

class PrivacyConsent {

    companion object SetupHelper {

        fun start(context: Context) {
            // The IO dispatcher keeps the preference reads and SDK calls off the caller's thread,
            // and GlobalScope ties the job to no lifecycle.
            GlobalScope.launch(Dispatchers.IO) {
                syncConsent(context)
            }
        }

        private fun syncConsent(context: Context) {
            setSentryEnabled(context, PreferenceKeys.appStore().isCrashLogsEnabled(context, true))
            FirebaseAnalytics.getInstance(context)
                .setAnalyticsCollectionEnabled(PreferenceKeys.appStore().isStatisticsEnabled(context, true))
            FirebaseAnalytics.getInstance(context)
                .setUserProperty("allow_personalized_ads", PreferenceKeys.appStore().isPersonalizedAdsEnabled(context, true).toString())
        }

        private fun configureSentry(context: Context, options: SentryAndroidOptions) {
            options.dsn = context.getString(R.string.sentry_dsn)
        }

        fun setSentryEnabled(context: Context, enabled: Boolean) {
            if (!enabled) {
                Sentry.close()
            } else if (!Sentry.isEnabled()) {
                SentryAndroid.init(context) { options -> configureSentry(context, options) }
            }
        }
    }

    enum class ConsentType { CRASH_LOGS, STATISTICS, PERSONALIZED_ADS }
}
