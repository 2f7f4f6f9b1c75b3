package app.prefs

import android.content.Context
import app.prefs.PreferenceKeys.PreferenceKey.UserKey
import app.prefs.PreferenceKeys.PreferenceKey.UserSegmentsKey

/**
 * User related preferences
 */
class TextPrefs : PrefsBase() {

    /**
     * getUserJson and setUserJson address UserKey, and getSegmentsUserJson and setSegmentsUserJson
     * address UserSegmentsKey, both as Strings. Passing null to a setter removes the entry, after
     * which the matching getter returns de.
     */
    companion object TextAccess {
        /**
         * The User preference getter
         *
         * @param c A context reference
         * @param de A default value
         */
        @JvmStatic
        fun getUserJson(c: Context, de: String?): String? = getString(c, UserKey, de)

        /**
         * The UserSegmentKey preference getter
         *
         * @param c A context reference
         * @param de A default value
         */
        @JvmStatic
        fun getSegmentsUserJson(c: Context, de: String?): String? = getString(c, UserSegmentsKey, de)

        /**
         * Set's the User-preference
         *
         * @param c A context reference
         * @param v Value
         */
        @JvmStatic
        fun setUserJson(c: Context, v: String?) = putString(c, UserKey, v)

        /**
         * Set's the UserSegmentKey-preference
         *
         * @param c A context reference
         * @param v Value
         */
        @JvmStatic
        fun setSegmentsUserJson(c: Context, v: String?) = putString(c, UserSegmentsKey, v)
    }
}
