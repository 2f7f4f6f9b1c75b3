package app.prefs

import android.content.Context
import app.prefs.PreferenceKeys.PreferenceKey.ChallengesRegionKey
import app.prefs.PreferenceKeys.PreferenceKey.DidJoinChallengeKey

/**
 * Challenge related preferences
 */
class StringPrefs : PrefsBase() {

    /**
     * The ChallengesRegion pair addresses ChallengesRegionKey as a String, and the DidJoinChallenge
     * pair addresses DidJoinChallengeKey as a Boolean. Each key must keep its own type on both read
     * and write.
     */
    companion object StringAccess {
        /**
         * The ChallengesRegion preference getter
         *
         * @param c A context reference
         * @param de A default value
         */
        @JvmStatic
        fun getChallengesRegion(c: Context, de: String?): String? = getString(c, ChallengesRegionKey, de)

        /**
         * The DidJoinChallenge preference getter
         *
         * @param c A context reference
         * @param de A default value
         */
        @JvmStatic
        fun getDidJoinChallenge(c: Context, de: Boolean): Boolean =  getBoolean(c, DidJoinChallengeKey, de)

        /**
         * The ChallengesRegion preference setter
         *
         * @param c A context reference
         * @param v Value
         */
        @JvmStatic
        fun setChallengesRegion(c: Context, v: String?) {
            // A null v removes the entry, so getChallengesRegion then falls back to its default.
            putString(c, ChallengesRegionKey, v)
        }

        /**
         * The DidJoinChallenge preference setter
         *
         * @param c A context reference
         * @param v Value
         */
        @JvmStatic
        fun setDidJoinChallenge(c: Context, v: Boolean) {
            putBoolean(c, DidJoinChallengeKey, v)
        }
    }
}
