// Stand-in for the ad mediation SDK's logger (the SDK is not served by Maven Central): hands on to android.util.Log
// under the tag "AATKit".
package com.taltator.addapptr.internal.module

import android.util.Log

object Logger {
    private const val TAG = "AATKit"

    @JvmStatic
    fun isLoggable(level: Int) = Log.isLoggable(TAG, level)

    @JvmStatic
    fun w(source: Any, message: String) {
        Log.w(TAG, "${name(source)}: $message")
    }

    @JvmStatic
    @JvmOverloads
    fun e(source: Any, message: String, error: Throwable? = null) {
        Log.e(TAG, "${name(source)}: $message", error)
    }

    private fun name(source: Any) = (source as? Class<*> ?: source.javaClass).simpleName
}
