/*
 * Lazily builds one FirebaseAnalytics from the Firebase app's application context. It caches that
 * instance in a volatile top-level variable, which getAnalytics and setAnalytics read and replace.
 */
package analytics

import android.annotation.SuppressLint
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.ktx.Firebase
import com.google.firebase.ktx.app

@Volatile
@SuppressLint("StaticFieldLeak")
private var analyticsInstance: FirebaseAnalytics? = null
private val LOCK = Any()

fun Firebase.analyticsFor(): FirebaseAnalytics {
    if (analyticsInstance == null) {
        synchronized(LOCK) {
            // The value is checked again under the lock, so two threads that both saw null do not
            // both create an instance.
            if (getAnalytics() == null) {
                setAnalytics(FirebaseAnalytics.getInstance(Firebase.app.applicationContext))
            }
        }
    }
    return analyticsInstance!!
}

fun getAnalytics(): FirebaseAnalytics? = analyticsInstance

fun setAnalytics(analytics: FirebaseAnalytics?) {
    analyticsInstance = analytics
}
