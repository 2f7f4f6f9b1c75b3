/*
 * Maps its single destination to a deep link string and a name.
 */
package app.ui

enum class Destination {
    CHALLENGES;

    val deepLink: String
        get() = when (this) {
            CHALLENGES -> "LINK_URL"
        }

    fun getName(): String = when (this) {
        CHALLENGES -> "OPEN_CHALLENGES"
    }
}
