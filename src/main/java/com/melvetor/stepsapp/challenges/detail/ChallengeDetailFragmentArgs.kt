/*
 * Rebuilds the challenge detail screen's three optional ID hashes from a navigation Bundle. A key
 * that is absent becomes null, matching the constructor defaults.
 */
package com.melvetor.stepsapp.challenges.detail

import android.os.Bundle
import androidx.navigation.NavArgs

data class ChallengeDetailFragmentArgs(val challengeIdHash: String? = null, val inviteTeamIdHash: String? = null, val checkInCheckpointIdHash: String? = null) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): ChallengeDetailFragmentArgs {
            // Points the bundle at this class's class loader before any value is read from it.
            bundle.classLoader = ChallengeDetailFragmentArgs::class.java.classLoader
            val __challengeIdHash : String?
            if (bundle.containsKey("challengeIdHash")) {
                __challengeIdHash = bundle.getString("challengeIdHash")
            } else {
                __challengeIdHash = null
            }
            val __inviteTeamIdHash : String?
            if (bundle.containsKey("inviteTeamIdHash")) {
                __inviteTeamIdHash = bundle.getString("inviteTeamIdHash")
            } else {
                __inviteTeamIdHash = null
            }
            val __checkInCheckpointIdHash : String?
            if (bundle.containsKey("checkInCheckpointIdHash")) {
                __checkInCheckpointIdHash = bundle.getString("checkInCheckpointIdHash")
            } else {
                __checkInCheckpointIdHash = null
            }
            return ChallengeDetailFragmentArgs(__challengeIdHash, __inviteTeamIdHash, __checkInCheckpointIdHash)
        }
    }
}
