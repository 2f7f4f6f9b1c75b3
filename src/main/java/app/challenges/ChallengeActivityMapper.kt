/*
 * Converts between the wire enum ChallengeActivity and the domain ActivityType in both directions,
 * mapping each constant to the constant of the same name.
 */
package app.challenges

import app.challenges3.ActivityType
import com.melvetor.api.retrofit.base.RetrofitMapper

class ChallengeActivityMapper : RetrofitMapper<ActivityType, ChallengeActivity> {
        /**
         * This when has no else branch, so adding a ChallengeActivity constant stops compilation
         * until a branch for it is added here.
         */
        override fun toDomain(entity: ChallengeActivity): ActivityType {
            return when (entity) {
                ChallengeActivity.DISTANCE -> ActivityType.DISTANCE
                ChallengeActivity.FLOORS -> ActivityType.FLOORS
                ChallengeActivity.STEPS -> ActivityType.STEPS
                ChallengeActivity.CHECKPOINTS -> ActivityType.CHECKPOINTS
            }
        }

        /**
         * This is also exhaustive over ActivityType, so the two enums must keep matching members.
         */
        override fun toRetrofit(entity: ActivityType): ChallengeActivity {
            return when (entity) {
                ActivityType.DISTANCE -> ChallengeActivity.DISTANCE
                ActivityType.FLOORS -> ChallengeActivity.FLOORS
                ActivityType.STEPS -> ChallengeActivity.STEPS
                ActivityType.CHECKPOINTS -> ChallengeActivity.CHECKPOINTS
            }
        }

    }
