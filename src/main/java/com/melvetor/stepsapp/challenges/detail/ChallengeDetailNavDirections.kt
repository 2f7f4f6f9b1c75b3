/*
 * Wraps navigation to the challenge detail screen in one call whose three hashes are all optional.
 */
package com.melvetor.stepsapp.challenges.detail

import androidx.navigation.NavDirections
import com.melvetor.stepsapp.ChallengeDetailDirections

class ChallengeDetailNavDirections {
    companion object {
        fun toChallengeDetailDirections(challengeIdHash: String? = null, inviteTeamIdHash: String? = null, checkInCheckpointIdHash: String? = null) : NavDirections {
            // Passes the hashes on unchanged and in the same order.
            return ChallengeDetailDirections.showChallengeDetail(challengeIdHash, inviteTeamIdHash, checkInCheckpointIdHash)
        }
    }
}
