/*
 * Builds the labelled list of ranking periods for a challenge. Periods are sorted by date and each
 * is labelled by its period type, then an overall entry with no period is appended at the end.
 */
package app.ranking

import achievements.AchievementRankingPeriod
import achievements.PeriodType2
import android.content.Context
import com.my.hi.steps.R
import comparison.ValueComparator
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Instances come only from buildLabels, and a null period marks the overall entry.
 */
class RankingPeriod private constructor(
    val label: String,
    val period: AchievementRankingPeriod?
) {


    companion object LabelFactory {
        fun buildLabels(
            context: Context,
            periods: List<AchievementRankingPeriod>,
            locale: Locale = Locale.getDefault()
        ): List<RankingPeriod> {
            val labels = mutableListOf<RankingPeriod>()
            // sortedWith sorts a copy, so the caller's list stays untouched.
            periods.sortedWith(PeriodComparator()).forEach { period ->
                val format = when (period.period) {
                    // Periods of type NONE get an empty label but are still listed.
                    PeriodType2.NONE -> null
                    PeriodType2.MONTHLY -> SimpleDateFormat("MMM yyyy", locale)
                    // Week of year and its week-based year, e.g. "07/2024", or "01/2025" for 31 Dec 2024.
                    PeriodType2.WEEKLY -> SimpleDateFormat("ww/YYYY", locale)
                    PeriodType2.DAILY -> DateFormat.getDateInstance(DateFormat.MEDIUM, locale)
                }
                val label = format?.format(period.date) ?: ""
                labels.add(RankingPeriod(label, period))
            }
            // The overall entry always comes last, so the result is never empty, even for an empty
            // input.
            labels.add(
                RankingPeriod(
                    context.getString(R.string.challenge_ranking_period_overall),
                    null
                )
            )
            return labels.toList()
        }

        /**
         * Orders by date alone; sortedWith is stable, so equal dates keep their input order.
         */
        class PeriodComparator : Comparator<AchievementRankingPeriod> {
            override fun compare(o1: AchievementRankingPeriod, o2: AchievementRankingPeriod): Int =
                ValueComparator.compare(o1.date, o2.date)

        }
    }
}
