/*
 * Converts participation type one to one between the wire enum and the domain enum.
 */
package app.challenges

import app.challenges3.ParticipationType
import com.melvetor.api.retrofit.base.RetrofitMapper

internal class TeamTypeMapper : RetrofitMapper<ParticipationType, TeamType> {

    /**
     * Both whens are exhaustive expressions, so adding a constant to either enum stops compilation
     * here until it is mapped.
     */
    override fun toDomain(entity: TeamType) = when (entity) {
        TeamType.PERSONAL -> ParticipationType.PERSONAL
        TeamType.TEAM -> ParticipationType.TEAM
    }

    override fun toRetrofit(entity: ParticipationType) = when (entity) {
        ParticipationType.PERSONAL -> TeamType.PERSONAL
        ParticipationType.TEAM -> TeamType.TEAM
    }
}
