/*
 * Maps each notification action to its string name; NOTIFICATION_ID maps to a mixed-case key.
 */
package app.ui

enum class NotificationAction {
    ACTION_PAUSE,
    ACTION_RESUME,
    NOTIFICATION_ID;

    fun getName(): String = when (this) {
        ACTION_PAUSE -> "ACTION_PAUSE"
        ACTION_RESUME -> "ACTION_RESUME"
        NOTIFICATION_ID -> "notificationID"
    }
}
