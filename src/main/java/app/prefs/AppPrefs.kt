package app.prefs

import android.content.Context
import app.prefs.PreferenceKeys.PreferenceKey.InstallIdKey
import app.prefs.PreferenceKeys.PreferenceKey.PushTokenKey
import app.prefs.PreferenceKeys.PreferenceKey.TokenKey
import app.prefs.PreferenceKeys.PreferenceKey.TosAgreedKey

/**
 * App specific preferences
 */
class AppPrefs : PrefsBase() {

    /**
     * hasTosAgreed tests only whether the entry exists, not its value. After setTosAgreed(c,
     * false) it still returns true, while getTosAgreed returns false. Every getter here returns de
     * only while its key is absent.
     */
    companion object Access {
        /**
         * Whether the TosAgreed preference exists
         *
         * @param c A context reference
         * @return True if key exists, else false
         */
        @JvmStatic
        fun hasTosAgreed(c: Context): Boolean = hasKey(c, TosAgreedKey)

        /**
         * The InstallId preference as a String
         *
         * @param c A context reference
         * @param de A default value
         * @return The key String or the default value
         */
        @JvmStatic
        fun getInstallId(c: Context, de: String?): String? = getString(c, InstallIdKey, de)

        /**
         * The PushToken preference as a String
         *
         * @param c A context reference
         * @param de A default value
         * @return The key String or the default value
         */
        @JvmStatic
        fun getPushToken(c: Context, de: String?): String? = getString(c, PushTokenKey, de)

        /**
         * The Token preference as a String
         *
         * @param c A context reference
         * @param de A default value
         * @return The key String or the default value
         */
        @JvmStatic
        fun getToken(c: Context, de: String?): String? = getString(c, TokenKey, de)

        /**
         * The TosAgreed preference as a Boolean
         *
         * @param c A context reference
         * @param de A default value
         * @return The key Boolean or the default value
         */
        @JvmStatic
        fun getTosAgreed(c: Context, de: Boolean): Boolean = getBoolean(c, TosAgreedKey, de)

        /**
         * Set's the InstallId preference as a String
         *
         * @param c A context reference
         * @param v Value
         */
        @JvmStatic
        fun setInstallId(c: Context, v: String?) {
            // A null InstallId removes the stored entry instead of storing a null, so getInstallId
            // then returns its default.
            putString(c, InstallIdKey, v)
        }

        /**
         * Set's the PushToken preference as a String
         *
         * @param c A context reference
         * @param v Value
         */
        @JvmStatic
        fun setPushToken(c: Context, v: String?) {
            putString(c, PushTokenKey, v)
        }

        /**
         * Set's the Token preference as a String
         *
         * @param c A context reference
         * @param v Value
         */
        @JvmStatic
        fun setToken(c: Context, v: String?) {
            // Passing null for v removes TokenKey, so later getToken calls return their default
            // and hasKey reports false.
            putString(c, TokenKey, v)
        }

        /**
         * Set's the TosAgreed preference as a Boolean
         *
         * @param c A context reference
         * @param v Value
         */
        @JvmStatic
        fun setTosAgreed(c: Context, v: Boolean) {
            // Writing either true or false creates the entry, which is all that hasTosAgreed
            // checks.
            putBoolean(c, TosAgreedKey, v)
        }
    }
}
