package app.prefs

import android.content.Context
import app.prefs.PreferenceKeys.PreferenceKey.BlogBeforeFirstClickKey

/**
 * Preferences for on/off switches
 */
class TogglePrefs : PrefsBase() {

    /**
     * isBlogUnvisited and setBlogUnvisited both address BlogBeforeFirstClickKey. Until
     * setBlogUnvisited is first called, isBlogUnvisited returns the caller's default.
     */
    companion object ToggleAccess {
        /**
         * The BlogBeforeFirstClick preference getter
         *
         * @param c A context reference
         * @param de A default value
         * @return The key boolean value or the default value
         */
        @JvmStatic
        fun isBlogUnvisited(c: Context, de: Boolean): Boolean = getBoolean(c, BlogBeforeFirstClickKey, de)

        /**
         * Set's the BlogBeforeFirstClick preference
         *
         * @param c A context reference
         * @param v Value
         */
        @JvmStatic
        fun setBlogUnvisited(c: Context, v: Boolean) = putBoolean(c, BlogBeforeFirstClickKey, v)
    }
}
