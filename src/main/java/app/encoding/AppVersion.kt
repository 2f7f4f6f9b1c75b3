package app.encoding

/**
 * The app's version as sent in the X_CLIENT_VERSION header.
 */
data class AppVersion(
    val platform: String,
    val versionName: String,
    val build: String,
    val flavor: String = "play"
) {
    val buildNumber get() = build
}
