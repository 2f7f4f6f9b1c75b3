/*
 * Redraws the given ProgressView by invalidating it whenever a broadcast it is registered for
 * arrives.
 */
package com.melvetor.stepsapp.view

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

internal class ProgressInvalidateReceiver(
    private val view: ProgressView
) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        view.invalidate()
    }
}
