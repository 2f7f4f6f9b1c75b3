package app.prefs

import android.content.Context
import android.content.SharedPreferences
import app.prefs.PreferenceKeys.PreferenceKey

/**
 * All reads and writes go through the file named by key.category.category, opened with
 * MODE_PRIVATE, under the entry key.name. Each name must be read with the type it was written
 * with, because the typed getters of SharedPreferences throw ClassCastException on a mismatch. For
 * example, a Boolean stored under a name cannot be read back with getInt.
 */
open class PrefsBase {

    /**
     * A wrapper around SharedPreferences
     */
    companion object STORE {

        /**
         * Get the private SharedPreferences instance of the given file
         *
         * @param c A context reference
         * @param file The name of the preferences file
         */
        private fun getPrefsEditor(c: Context, file: String?): SharedPreferences =
            c.getSharedPreferences(file, Context.MODE_PRIVATE)


        /**
         * Search for a key's existence in the global PrefsStore
         *
         * @param c A context reference
         * @param key The key to check for existence
         * @return True if the key exists, else false
         */
        fun hasKey(c: Context, key: PreferenceKey): Boolean =
            getPrefsEditor(c, key.category.category).contains(key.name)

        /**
         * The given key's Boolean value, defaulting to [de] if the key doesn't exist
         *
         * @param c A context reference
         * @param key A Boolean key
         * @param de The key's default value
         * @return The key boolean for the given [key] or its default value [de]
         */
        fun getBoolean(c: Context, key: PreferenceKey, de: Boolean): Boolean =
            getPrefsEditor(c, key.category.category).getBoolean(key.name, de)

        /**
         * The given key's Float value, defaulting to [de] if the key doesn't exist
         *
         * @param c A context reference
         * @param key A Float key
         * @param de The key's default value
         * @return The key float for the given [key] or its default value [de]
         */
        fun getFloat(c: Context, key: PreferenceKey, de: Float): Float =
            getPrefsEditor(c, key.category.category).getFloat(key.name, de)

        /**
         * The given key's Int value, defaulting to [de] if the key doesn't exist
         *
         * @param c A context reference
         * @param key An Int key
         * @param de The key's default value
         * @return The key Int for the given key or its default value
         */
        fun getInt(c: Context, key: PreferenceKey, de: Int): Int =
            getPrefsEditor(c, key.category.category).getInt(key.name, de)

        /**
         * The given key's Long value, defaulting to [de] if the key doesn't exist
         *
         * @param c A context reference
         * @param key A Long key
         * @param de The key's default value
         * @return The key Long for the given key or its default value
         */
        fun getLong(c: Context, key: PreferenceKey, de: Long): Long =
            getPrefsEditor(c, key.category.category).getLong(key.name, de)

        /**
         * The given key's String value, defaulting to [de] if the key doesn't exist
         *
         * @param c A context reference
         * @param key A String key
         * @param de The key's default value
         * @return The key String for the given key or its default value
         */
        fun getString(c: Context, key: PreferenceKey, de: String?): String? =
            getPrefsEditor(c, key.category.category).getString(key.name, de)

        /**
         * Remove the key from the global PrefsStore
         *
         * @param c A context reference
         * @param key The key to remove
         */
        fun removeKey(c: Context, key: PreferenceKey) {
            // Every call opens a fresh editor, so two calls in a row are two separate writes.
            // Nothing groups them into one atomic change.
            val edit = getPrefsEditor(c, key.category.category).edit()
            // apply() updates the in-memory copy at once and writes to disk in the background. A
            // following hasKey already sees the removal, and a failed disk write is not reported.
            edit.remove(key.name).apply()
        }

        /**
         * Set a Boolean value to the global PrefsStore
         *
         * @param c A context reference
         * @param key The key that should hold the value [v]
         * @param v A Boolean value that is to be set to [key]
         */
        fun putBoolean(c: Context, key: PreferenceKey, v: Boolean) {
            val edit = getPrefsEditor(c, key.category.category).edit()
            // The default given to getBoolean is returned only while the name is absent. Once
            // false is stored, getBoolean returns false rather than the default.
            edit.putBoolean(key.name, v).apply()
        }

        /**
         * Set a Float value to the global PrefsStore
         *
         * @param c A context reference
         * @param key The key that should hold the value [v]
         * @param v An Float value that is to be set to [key]
         */
        fun putFloat(c: Context, key: PreferenceKey, v: Float) {
            val edit = getPrefsEditor(c, key.category.category).edit()
            // A Float keeps about seven significant digits, so large values lose precision:
            // 16777217f is stored as 16777216.
            edit.putFloat(key.name, v).apply()
        }

        /**
         * Set an Int value to the global PrefsStore
         *
         * @param c A context reference
         * @param key The key that should hold the value [v]
         * @param v An Int value that is to be set to [key]
         */
        fun putInt(c: Context, key: PreferenceKey, v: Int) {
            val edit = getPrefsEditor(c, key.category.category).edit()
            edit.putInt(key.name, v).apply()
        }

        /**
         * Set a Long value to the global PrefsStore
         *
         * @param c A context reference
         * @param key The key that should hold the value [v]
         * @param v A Long value that is to be set to [key]
         */
        fun putLong(c: Context, key: PreferenceKey, v: Long) {
            val edit = getPrefsEditor(c, key.category.category).edit()
            // Long and Int are separate stored types, so a value written here must be read back
            // with getLong and not getInt.
            edit.putLong(key.name, v).apply()
        }

        /**
         * Set a String value to the global PrefsStore
         *
         * @param c A context reference
         * @param key The key that should hold the value [v]
         * @param v A String value that is to be set to [key]
         */
        fun putString(c: Context, key: PreferenceKey, v: String?) {
            val edit = getPrefsEditor(c, key.category.category).edit()
            // Editor.putString treats a null value like remove, so storing null drops the entry.
            // After that, hasKey returns false and getString returns its default.
            edit.putString(key.name, v).apply()
        }
    }
}
