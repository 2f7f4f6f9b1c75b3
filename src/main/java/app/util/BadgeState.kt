package app.util

import com.melvetor.stepsapp.StepsApp

/**
 * Whether the user takes part in challenges; the settings tab then carries a badge.
 */
object BadgeState {
    @JvmStatic
    fun isActive(): Boolean = StepsApp.getInstance()?.challengesManager?.isOptedIn == true
}
