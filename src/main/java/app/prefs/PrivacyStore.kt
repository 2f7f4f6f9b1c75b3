package app.prefs

import android.content.Context
import app.prefs.PreferenceKeys.PreferenceKey as SettingKeys

class PrivacyStore : PrefsBase() {
    /**
     * getCoreServiceState/setCoreServiceState use CoreServiceStateKey and
     * getGoogleFitServiceState/setGoogleFitServiceState use GoogleFitServiceStateKey. The setters
     * accept null and return whatever STORE.putString returns.
     */
    companion object Access {
        /** State key. */
        @JvmStatic
        fun getCoreServiceState(context: Context, value: String?): String? = STORE.getString(context, SettingKeys.CoreServiceStateKey, value)

        /** State key. */
        @JvmStatic
        fun setCoreServiceState(context: Context, value: String?) = STORE.putString(context, SettingKeys.CoreServiceStateKey, value)

        /** State key. */
        @JvmStatic
        fun getGoogleFitServiceState(context: Context, value: String?): String? = STORE.getString(context, SettingKeys.GoogleFitServiceStateKey, value)

        /** State key. */
        @JvmStatic
        fun setGoogleFitServiceState(context: Context, value: String?) = STORE.putString(context, SettingKeys.GoogleFitServiceStateKey, value)
    }
}
