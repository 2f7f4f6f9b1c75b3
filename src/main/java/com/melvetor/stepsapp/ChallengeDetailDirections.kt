/*
 * Builds Navigation component directions to the challenge detail destination: the companion
 * factory wraps three optional id hashes in a private NavDirections, which reports the
 * showChallengeDetailFragment action id and copies each hash into a Bundle under a key matching
 * its parameter name.
 */
package com.melvetor.stepsapp

import android.os.Bundle
import androidx.navigation.NavDirections

class ChallengeDetailDirections private constructor() {
    companion object {
        fun showChallengeDetail(
            challengeIdHash: String? = null,
            inviteTeamIdHash: String? = null,
            checkInCheckpointIdHash: String? = null
        ): NavDirections = ShowChallengeDetailFragment(
            challengeIdHash = challengeIdHash,
            inviteTeamIdHash = inviteTeamIdHash,
            checkInCheckpointIdHash = checkInCheckpointIdHash
        )
    }

    private data class ShowChallengeDetailFragment(
        private val challengeIdHash: String? = null,
        private val inviteTeamIdHash: String? = null,
        private val checkInCheckpointIdHash: String? = null
    ) : NavDirections {

        override fun getActionId(): Int = R.id.showChallengeDetailFragment

        /**
         * A fresh Bundle is built on each call, and a null hash is still stored under its key, as
         * a null string.
         */
        override fun getArguments(): Bundle
            = Bundle().apply {
                putString("challengeIdHash", challengeIdHash)
                putString("inviteTeamIdHash", inviteTeamIdHash)
                putString("checkInCheckpointIdHash", checkInCheckpointIdHash)
            }
    }
}
