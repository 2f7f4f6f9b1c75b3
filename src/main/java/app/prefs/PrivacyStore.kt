package app.prefs

import android.content.Context
import app.prefs.PreferenceKeys.PreferenceKey as SettingKeys

class PrivacyStore : PrefsBase() {
    /**
     * getNameA/setNameA use CoreServiceStateKey and getNameB/setNameB use
     * GoogleFitServiceStateKey. The setters accept null and return whatever STORE.putString
     * returns.
     */
    companion object Access {
        /** State key. */
        @JvmStatic
        fun getNameA(context: Context, value: String?): String? = STORE.getString(context, SettingKeys.CoreServiceStateKey, value)

        /** State key. */
        @JvmStatic
        fun setNameA(context: Context, value: String?) = STORE.putString(context, SettingKeys.CoreServiceStateKey, value)

        /** State key. */
        @JvmStatic
        fun getNameB(context: Context, value: String?): String? = STORE.getString(context, SettingKeys.GoogleFitServiceStateKey, value)

        /** State key. */
        @JvmStatic
        fun setNameB(context: Context, value: String?) = STORE.putString(context, SettingKeys.GoogleFitServiceStateKey, value)
    }
}
