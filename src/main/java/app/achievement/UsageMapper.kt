/*
 * Translates a usage scope between UsageScope and the wire enum, which Gson writes as "1" to "3",
 * by pairing same-named constants; TemplateMapper uses it for a template's usage.
 */
package app.achievement

import achievements.UsageScope
import com.melvetor.api.retrofit.base.RetrofitMapper

/**
 * Maps the achievement usage from domain to retrofit and backwards.
 */
internal class UsageMapper : RetrofitMapper<UsageScope, RetrofitAchievementUsage> {

    /**
     * Wire "3" arrives as TEAM_AND_USER and maps to the domain TEAM_AND_USER.
     */
    override fun toDomain(entity: RetrofitAchievementUsage): UsageScope = when (entity) {
        RetrofitAchievementUsage.USER -> UsageScope.USER
        RetrofitAchievementUsage.TEAM -> UsageScope.TEAM
        RetrofitAchievementUsage.TEAM_AND_USER -> UsageScope.TEAM_AND_USER
    }

    override fun toRetrofit(entity: UsageScope): RetrofitAchievementUsage = when (entity) {
        UsageScope.USER -> RetrofitAchievementUsage.USER
        UsageScope.TEAM -> RetrofitAchievementUsage.TEAM
        UsageScope.TEAM_AND_USER -> RetrofitAchievementUsage.TEAM_AND_USER
    }

}
