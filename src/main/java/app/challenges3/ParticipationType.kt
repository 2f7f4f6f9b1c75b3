/*
 * Distinguishes individual from team participation in a challenge.
 */
package app.challenges3

enum class ParticipationType {
    PERSONAL,
    TEAM
}
