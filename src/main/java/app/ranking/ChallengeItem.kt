package app.ranking

import achievements.TeamAchievement
import android.graphics.Color
import app.challenges3.ActivityType
import app.challenges3.Challenge
import app.challenges3.ChallengeDetail
import app.challenges3.ChallengeRankingValues
import app.challenges3.ScoringMode
import app.challenges3.Team
import app.challenges3.resolveMemberCount

/**
 * One row of a team ranking. value is the team's figure; its bar is value / goal long, and full
 * once threshold reaches goal.
 */
data class ChallengeItem(
    val memberCount: Int?,
    val team: Team,
    val rank: Int,
    val isUserTeam: Boolean,
    val value: Int,
    val threshold: Int,
    val goal: Int,
    val activityType: ActivityType,
    val progressTint: Int?
) {
    val myTeam get() = isUserTeam
    val teamId get() = team.idHash

    companion object {
        /**
         * Teams of a ranking page under rankingType; places the server leaves out follow offset.
         * withUserTeam adds the user's own team when the page lacks it. Bars are scaled to the
         * best figure of the page and of the challenge's best teams.
         */
        fun fromRankings(
            items: List<ChallengeDetail>,
            challenge: Challenge,
            rankingType: ScoringMode,
            withUserTeam: Boolean,
            offset: Int
        ): List<ChallengeItem> {
            val userTeam = challenge.teamState
            val teams = if (withUserTeam && userTeam != null &&
                items.none { it.team.idHash == userTeam.team.idHash }) items + userTeam else items
            val valueOf = { state: ChallengeDetail ->
                ChallengeRankingValues.getRankingValue(state, challenge.activity, rankingType) ?: 0
            }
            val best = (teams + challenge.bestTeams.orEmpty()).maxOfOrNull(valueOf) ?: 0
            return teams.mapIndexed { index, it ->
                ChallengeItem(
                    it.resolveMemberCount(null), it.team, it.rankFor(rankingType) ?: (offset + index + 1),
                    it.team.idHash == userTeam?.team?.idHash, valueOf(it), 0, best,
                    challenge.activity, challenge.tint()
                )
            }
        }

        fun buildItems(teams: List<ChallengeDetail>, challenge: Challenge, mode: ScoringMode, withUserTeam: Boolean) =
            fromRankings(teams, challenge, mode, withUserTeam, 0)

        /**
         * Teams of an achievement ranking: a bar is the way to the achievement's target, full once
         * the team reached it.
         */
        fun fromAchievements(items: List<TeamAchievement>, challenge: Challenge, offset: Int) =
            items.mapIndexed { index, it ->
                ChallengeItem(
                    it.memberCount, it.team, it.rank.takeIf { rank -> rank > 0 } ?: (offset + index + 1),
                    it.team.idHash == challenge.teamState?.team?.idHash, it.value.toInt(),
                    it.value.toInt(), it.template.target.toInt(), challenge.activity, challenge.tint()
                )
            }

        private fun ChallengeDetail.rankFor(mode: ScoringMode) = when (mode) {
            ScoringMode.AVERAGE -> rankAverage
            ScoringMode.TOTAL -> rankTotal
            ScoringMode.BEST_OF_THREE -> rankBestOfThree
        }

        private fun Challenge.tint() = tintColor?.let { Color.parseColor("#$it") }
    }
}
