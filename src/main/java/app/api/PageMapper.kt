/*
 * Converts pages between AchievementsPage and PagedResponse, copying the previous and next links
 * unchanged and mapping each result through entityMapper in the matching direction.
 */
package app.api

import api.signing.AchievementsPage
import com.melvetor.api.retrofit.base.RetrofitMapper

class PageMapper<B, R>(
    private val entityMapper: RetrofitMapper<B, R>
): RetrofitMapper<AchievementsPage<B>, PagedResponse<R>> {

    override fun toRetrofit(entity: AchievementsPage<B>) = with(entity) {
        PagedResponse(previous, next, results.map(entityMapper::toRetrofit))
    }

    override fun toDomain(entity: PagedResponse<R>) = with(entity) {
        AchievementsPage(previous, next, results.map(entityMapper::toDomain))
    }
}
