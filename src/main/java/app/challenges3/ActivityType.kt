/*
 * Lists the four activity kinds a Challenge can carry; Challenge writes one to a parcel by its
 * constant name.
 */
package app.challenges3

enum class ActivityType {
    DISTANCE,
    FLOORS,
    STEPS,
    CHECKPOINTS
}
