/*
 * Converts teams field by field between the Team domain type and the RetrofitTeam wire shape. Both
 * directions copy the same six properties, so a field added to one type must also be added to both
 * methods.
 */
package app.challenges

import app.challenges3.Team
import com.melvetor.api.retrofit.base.RetrofitMapper

class RetrofitTeamMapper : RetrofitMapper<Team, RetrofitTeam> {

    override fun toDomain(entity: RetrofitTeam): Team = Team(
        idHash = entity.idHash,
        name = entity.name,
        logoUrl = entity.logoUrl,
        description = entity.description,
        infoLink = entity.infoLink,
        memberCount = entity.memberCount,
    )

    override fun toRetrofit(entity: Team): RetrofitTeam = RetrofitTeam(
        idHash = entity.idHash,
        name = entity.name,
        logoUrl = entity.logoUrl,
        description = entity.description,
        infoLink = entity.infoLink,
        memberCount = entity.memberCount,
    )
}
