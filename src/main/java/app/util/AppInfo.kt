package app.util

/**
 * This class provide access to app version information.
 */
class AppInfo {

  companion object {

    @JvmStatic
    val version: String
      get() = versionName

    @JvmStatic
    val versionName = "4.3.4"
    /**
     * Dots become underscores, so "4.3.4" gives "v4_3_4" for onboarding event names.
     */
    @JvmStatic
    val versionTag = "v" + "4.3.4".replace(".", "_")
    @JvmStatic
    val majorVersion = "4.3.4".split(".")[0]
    @JvmStatic
    val buildNumber = "264"
  }


}
