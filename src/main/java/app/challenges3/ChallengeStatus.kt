/*
 * Derives a challenge's lifecycle states from its dates, its registration data and its flags,
 * comparing against the current clock on every read.
 */
package app.challenges3

import java.util.Date

val Challenge.isActive: Boolean
    get() = canJoin && !hasActiveRegistration && !isEnded

val Challenge.isAvailable: Boolean
    get() = !hasActiveRegistration && !isEnded

val Challenge.isJoined: Boolean
    get() = hasActiveRegistration && !isEnded

val Challenge.isJoinedWithProgress: Boolean
    get() = hasActiveRegistration && canInvite && !isEnded

val Challenge.isTeamChallengeOpen: Boolean
    get() = registerTeam && !hasActiveRegistration && !isEnded && type == ParticipationType.TEAM

/**
 * Date.compareTo gives -1 only when end is before now, so a null end never counts as ended.
 */
val Challenge.isEnded: Boolean
    get() = end?.compareTo(Date()) == -1

// A checked-in checkpoint also counts as a registration
val Challenge.hasActiveRegistration: Boolean
    get() = userState != null || teamState != null || checkpoints?.find { it.checkedIn != null } != null

/**
 * A null start counts as already started.
 */
val Challenge.hasStarted: Boolean
    get() = start == null || start.compareTo(Date()) == -1

val Challenge.isStartedAndNotEnded: Boolean
    get() = hasStarted && !isEnded

/**
 * Both bounds are inclusive, and a null bound leaves that side open.
 */
fun Challenge.isWithinDateRange(): Boolean {
    val now = Date()
    return (visibleFrom == null || !now.before(visibleFrom)) && (visibleTo == null || !now.after(
        visibleTo
    ))
}
