/*
 * Extension helpers on ChallengeDetail that pick a member count and pick the score field that
 * matches a ScoringMode.
 */
package app.challenges3

fun ChallengeDetail.resolveMemberCount(team: Team?): Int {
    val challengeSize = memberCount ?: 0
    // A passed team overrides this.team. For example, challenge count null and team count 12 gives
    // 12.
    val teamSize = (team ?: this.team).memberCount ?: 0
    return when {
        challengeSize > 0 -> challengeSize
        teamSize > 0 -> teamSize
        else -> 0
    }
}

fun ChallengeDetail.scoreForType(type: ScoringMode): Int? {
    val value = when (type) {
        ScoringMode.BEST_OF_THREE -> bestOfThree
        ScoringMode.AVERAGE -> average
        ScoringMode.TOTAL -> steps
    }
    return value
}
