/*
 * Checks how ChallengeItem turns ranking rows into list items for a floors team challenge. Values
 * come from the floors field and places from the total rank. The user's team is appended after the
 * best rows and flagged, and every item gets the highest value as its goal. A second call through
 * fromRankings gives a row without a place a rank that continues from an offset.
 */
package app.ranking

import app.challenges3.ActivityType
import app.challenges3.AppTheme
import app.challenges3.Challenge
import app.challenges3.ChallengeDetail
import app.challenges3.CreatorInfo
import app.challenges3.ParticipationType
import app.challenges3.ScoringMode
import app.challenges3.Team
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ChallengeItemTest {

    /**
     * Builds a ranking row for a team of four members; only the id, rankTotal and floors vary, and
     * the other numbers are the same in every row.
     */
    private fun state(id: String, rankTotal: Int?, floors: Int) = ChallengeDetail(
        Team(id, "Team $id", null, null, null, 4), 99, rankTotal, 99, null, null,
        1000, 500, 700, null, 2000, floors, 3, 4
    )

    @Test
    fun floorsRankingShowsFloorsAndPlacesAndKeepsTheUsersTeam() {
        val mine = state("me", 7, 40)
        val best = listOf(state("a", 1, 90), state("b", 2, 60))
        val challenge = Challenge(
            1, "c1", "Stairs", null, null, null, null, null, null, null, null, null, 0, 1,
            ActivityType.FLOORS, ParticipationType.TEAM, null, true, true, true, CreatorInfo("Club"),
            null, best, null, mine, null, null, null, AppTheme.NONE, null, null
        )

        // The user's row mine is not in best, so it must be added from the challenge after the two
        // best rows.
        val items = ChallengeItem.buildItems(best, challenge, ScoringMode.TOTAL, true)
        assertEquals(listOf("a", "b", "me"), items.map { it.team.idHash })
        assertEquals(listOf(1, 2, 7), items.map { it.rank })
        assertEquals(listOf(90, 60, 40), items.map { it.value })
        assertEquals(listOf(false, false, true), items.map { it.isUserTeam })
        // The goal is the top floors value, 90, on every item, including the user's.
        assertEquals(setOf(90), items.map { it.goal }.toSet())

        // A page without places continues after the rows already shown.
        val page = ChallengeItem.fromRankings(listOf(state("c", null, 10)), challenge, ScoringMode.TOTAL, false, 5)
        assertEquals(6, page.single().rank)
    }
}
