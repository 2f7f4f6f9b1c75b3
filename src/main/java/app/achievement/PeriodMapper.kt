/*
 * Translates an achievement period between PeriodType2 and the wire enum, which Gson writes as "0"
 * to "3", by pairing same-named constants; TemplateMapper calls it in both directions.
 */
package app.achievement

import achievements.PeriodType2
import com.melvetor.api.retrofit.base.RetrofitMapper

/**
 * Maps the achievement period from domain to retrofit and backwards.
 */
internal class PeriodMapper : RetrofitMapper<PeriodType2, RetrofitAchievementPeriod> {
    /**
     * There is no else branch, so a new constant in either type stops compilation until it is
     * mapped here.
     */
    override fun toDomain(entity: RetrofitAchievementPeriod) = when (entity) {
        RetrofitAchievementPeriod.NONE -> PeriodType2.NONE
        RetrofitAchievementPeriod.WEEKLY -> PeriodType2.WEEKLY
        RetrofitAchievementPeriod.MONTHLY -> PeriodType2.MONTHLY
        RetrofitAchievementPeriod.DAILY -> PeriodType2.DAILY
    }

    override fun toRetrofit(entity: PeriodType2) = when (entity) {
        PeriodType2.NONE -> RetrofitAchievementPeriod.NONE
        PeriodType2.WEEKLY -> RetrofitAchievementPeriod.WEEKLY
        PeriodType2.MONTHLY -> RetrofitAchievementPeriod.MONTHLY
        PeriodType2.DAILY ->
            RetrofitAchievementPeriod.DAILY
    }
}
