/*
 * Holds an app install's token, identifiers and device details in the API's JSON shape; each
 * SerializedName gives the snake_case key Gson reads and writes. Every string is nullable and
 * defaults to null.
 */
package app.account

import com.google.gson.annotations.SerializedName

/**
 * device has no public getter, but Gson works on fields, so it is still written to JSON under
 * "device".
 */
data class RetrofitAppInstall(
        @SerializedName("token")
        val token: String? = null,
        @SerializedName("install_id")
        val installId: String? = null,
        @SerializedName("push_token")
        val pushToken: String? = null,
        @SerializedName("app_version")
        val appVersion: String? = null,
        @SerializedName("brand")
        val brand: String? = null,
        @SerializedName("os_version")
        val osVersion: String? = null,
		@SerializedName("device")
        private val device: Int = 0
) {
    companion object
}
