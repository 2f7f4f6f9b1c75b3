/*
 * Splits the time from a template's start date up to an end date, or now, into ranking periods of
 * the template's length, each stamped at local midnight in the system zone. buildPeriods steps
 * through LocalDate values and hands each one to buildPeriod, which turns it back into a Date.
 */
package achievements

import java.time.LocalDate
import java.time.ZoneId
import java.time.temporal.ChronoUnit
import java.io.Serializable
import java.util.Date

data class AchievementRankingPeriod(
        val templateIdHash: String,
        val period: PeriodType2,
        val date: Date,
        val isCurrent: Boolean) : Serializable {
    
    companion object {
        fun buildPeriods(template: AchievementTemplate, startDate: Date, endDate: Date? = null): List<AchievementRankingPeriod> {
            val finalEnd = endDate ?: Date()
            val zone = ZoneId.systemDefault()
            // Both ends snap to the first of their month, so weekly and daily steps also begin on
            // a month's first day.
            val start =
                    startDate.toInstant().atZone(zone).toLocalDate().withDayOfMonth(1)
            val end = finalEnd.toInstant().atZone(zone).toLocalDate().withDayOfMonth(1)
            val unit = when (template.period) {
                PeriodType2.NONE -> null
                PeriodType2.WEEKLY -> ChronoUnit.WEEKS
                PeriodType2.MONTHLY -> ChronoUnit.MONTHS
                PeriodType2.DAILY -> ChronoUnit.DAYS
            }
            
            val rankingPeriods = mutableListOf<AchievementRankingPeriod>()
            if (unit == null) {
                return rankingPeriods.toList()
            } else {
                var date = start
                // E.g. monthly from the 15th of month M to the 10th of M+3 gives start M/1 and end
                // (M+3)/1; periods M, M+1 and M+2 are not current, since each next step equals end
                // rather than passing it.
                while (date < end) {
                    val nextDate = date.plus(1L, unit)
                    rankingPeriods += buildPeriod(template, date, zone, isCurrent = nextDate > end)
                    date = nextDate
                }
                
                // Covers that case and a start in the same month as end by appending one current
                // period at end, so the list is empty only for NONE.
                if (rankingPeriods.lastOrNull()?.isCurrent != true)
                    rankingPeriods += buildPeriod(template, end, zone, isCurrent = true)
                return rankingPeriods.toList()
            }
        }
        
        private fun buildPeriod(template: AchievementTemplate,
                                date: LocalDate,
                                zone: ZoneId, isCurrent: Boolean) = AchievementRankingPeriod(
                templateIdHash = template.idHash,
                date = Date.from(date.atStartOfDay(zone).toInstant()),
                period = template.period,
                isCurrent = isCurrent)
    }
}
