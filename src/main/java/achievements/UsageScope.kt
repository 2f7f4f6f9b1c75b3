package achievements

/**
 * Possible usage scope
 */
enum class UsageScope {
    USER,
    TEAM,
    /**
     * TEAM_AND_USER is a separate value, not a combination of USER and TEAM.
     */
    TEAM_AND_USER;
}
