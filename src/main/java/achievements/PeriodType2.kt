/*
 * Length of each ranking period; NONE makes buildPeriods return nothing.
 */
package achievements

enum class PeriodType2 {
    NONE,
    WEEKLY,
    MONTHLY,
    DAILY
}
