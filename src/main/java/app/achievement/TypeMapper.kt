/*
 * Translates an achievement type between AchievementType and the wire enum, which Gson writes as
 * "1" to "4", by pairing same-named constants.
 */
package app.achievement

import achievements.AchievementType
import com.melvetor.api.retrofit.base.RetrofitMapper

/**
 * Maps the achievement type from domain to retrofit and backwards.
 */
internal class TypeMapper : RetrofitMapper<AchievementType, RetrofitAchievementType> {

    /**
     * Gson turns wire "3" into BEST_OF_THREE, which maps to the domain constant of the same name.
     */
    override fun toDomain(entity: RetrofitAchievementType): AchievementType = when (entity) {
        RetrofitAchievementType.AVERAGE -> AchievementType.AVERAGE
        RetrofitAchievementType.TOTAL -> AchievementType.TOTAL
        RetrofitAchievementType.BEST_OF_THREE -> AchievementType.BEST_OF_THREE
        RetrofitAchievementType.GOALS -> AchievementType.GOALS
    }

    /**
     * With no else branch, a new domain constant breaks compilation until it is paired here.
     */
    override fun toRetrofit(entity: AchievementType): RetrofitAchievementType = when (entity) {
        AchievementType.AVERAGE -> RetrofitAchievementType.AVERAGE
        AchievementType.TOTAL -> RetrofitAchievementType.TOTAL
        AchievementType.BEST_OF_THREE -> RetrofitAchievementType.BEST_OF_THREE
        AchievementType.GOALS -> RetrofitAchievementType.GOALS
    }

}
