package app.model

/**
 * The app's install as the backend knows it: its access token and id, and what the install
 * reported (push token, app version, device brand, OS version).
 */
data class AppInstall(
    val token: String?,
    val installId: String?,
    val pushToken: String?,
    val appVersion: String?,
    val brand: String?,
    val osVersion: String?
)
