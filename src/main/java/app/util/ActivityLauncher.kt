/*
 * Starts activities so that a missing handler does not crash the caller. Each top-level function
 * forwards to the Launcher object, which catches ActivityNotFoundException and then either runs
 * the caller's fallback or shows a short toast. Plain starts go through startOrFallback, and
 * result starts go through startForResultOrFallback.
 */
package app.util

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.widget.Toast

private val launcher = Launcher

fun startSafely(context: Context, intent: Intent) {
    launcher.startSafely(context, intent)
}

fun startSafelyOr(context: Context, intent: Intent, fallback: (() -> Unit)?) {
    launcher.startOrFallback(context, intent, fallback)
}

fun startForResultSafely(activity: Activity, intent: Intent, requestCode: Int) {
    launcher.startForResultSafely(activity, intent, requestCode)
}

object Launcher {

    fun showNotFound(context: Context) {
        Toast.makeText(
            context,
            "Application supporting this option has not been found. Sorry",
            Toast.LENGTH_SHORT
        ).show()
    }

    fun startSafely(context: Context, intent: Intent) {
        startOrFallback(context, intent)
    }

    /**
     * Only ActivityNotFoundException is caught, so any other exception from startActivity reaches
     * the caller. A non-null fallback replaces the toast completely.
     */
    fun startOrFallback(
        context: Context,
        intent: Intent,
        fallback: (() -> Unit)? = null
    ) {
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            if (fallback == null) {
                showNotFound(context)
            } else {
                fallback()
            }
        }
    }

    fun startForResultSafely(activity: Activity, intent: Intent, requestCode: Int) {
        startForResultOrFallback(activity, intent, requestCode)
    }

    /**
     * Uses the same catch rule as startOrFallback; the result comes back through the activity's
     * onActivityResult under requestCode.
     */
    fun startForResultOrFallback(
        activity: Activity,
        intent: Intent,
        requestCode: Int,
        fallback: (() -> Unit)? = null
    ) {
        try {
            activity.startActivityForResult(intent, requestCode)
        } catch (e: ActivityNotFoundException) {
            if (fallback == null) {
                showNotFound(activity)
            } else {
                fallback()
            }
        }
    }
}
