/*
 * Caps historical hourly step counts at 12500 and keeps the day and month totals in line with the
 * capped hours. launchFixSteps starts fixSteps, which moves to the IO dispatcher and selects every
 * HourInterval above the cap. For each one it recomputes distance, calories and active minutes
 * from 12500 steps and the user's step length, then saves the hour. It then subtracts the
 * difference between the old and new hourly values from the day and month rows found by the hour's
 * timestamp, so those totals drop by exactly what the hour lost.
 */
package analytics2

import app.energy.CalorieEstimator
import app.energy.PaceCalculator
import com.melvetor.stepsapp.account.LocalUserStore
import app.util.Helper
import com.raizlabs.android.dbflow.sql.language.SQLite
import com.melvetor.stepsapp.StepsApp
import com.melvetor.stepsapp.model.BaseInterval
import com.melvetor.stepsapp.model.DayInterval
import com.melvetor.stepsapp.model.DayInterval_Table
import com.melvetor.stepsapp.model.HourInterval
import com.melvetor.stepsapp.model.HourInterval_Table
import com.melvetor.stepsapp.model.MonthInterval
import com.melvetor.stepsapp.model.MonthInterval_Table
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * This class tries to get the data back in shape by decreasing the number of
 * steps of the historical intervals to the maximum realistic number.
 */
class HistoricalStepsFixer {

    companion object {
        /**
         * The database reads and saves run on Dispatchers.IO, which keeps them off the main thread
         * that launchFixSteps starts on.
         */
        private suspend fun fixSteps() = withContext(Dispatchers.IO) {
            val context = StepsApp.getInstance()
            // 12500 is the maximum realistic number of steps per hour
            val wrongHourIntervals: List<HourInterval> = SQLite.select()
                .from(HourInterval::class.java)
                .where(
                    HourInterval_Table.steps.greaterThan(12500),
                )
                .queryList()

            // When no hour exceeds the cap, this returns before the log line, so the log appears
            // only when there is something to fix.
            if (wrongHourIntervals.isEmpty()) {
                return@withContext
            }
            val sensorType = "isStepSensor: ${Helper.hasStepSensor(context)}"
            Timber.d("Too many historical steps detected, $sensorType")
            for (wrongHour in wrongHourIntervals) {
                // The old values are captured before the hour is overwritten, because they are
                // needed afterwards to remove this hour's contribution from the day and month
                // totals.
                val wrongSteps = wrongHour.steps
                val wrongActiveMinutes = wrongHour.activeMinutes
                val wrongCalories = wrongHour.calories
                val wrongDistance = wrongHour.distance

                // Adjust hour interval
                val userStore = LocalUserStore.get(context)
                // The derived values are recomputed from the cap rather than scaled. Distance
                // comes from 12500 steps and the step length, calories come from that distance,
                // and active minutes come from distance, steps and step length.
                val fixedDistance = BaseInterval.calculateDistance(
                    12500,
                    userStore.stepLength
                )
                val fixedCalories: Float = CalorieEstimator.estimateUserCalories(
                    context,
                    fixedDistance
                )
                val fixedActiveMinutes: Long =
                    PaceCalculator.estimateMinutes(fixedDistance,
                        12500,
                        userStore.stepLength
                    )
                wrongHour.steps = 12500
                wrongHour.distance = fixedDistance
                wrongHour.calories = fixedCalories
                wrongHour.activeMinutes = fixedActiveMinutes
                // The hour is saved before its day and month are adjusted. If a later save fails,
                // a rerun will not select this hour again, because it is no longer above 12500.
                wrongHour.save()

                // Need to adjust day interval and month interval too

                // Adjust day interval
                val timestamp: Long = wrongHour.timestamp
                // The query takes the DayInterval with the greatest timestamp that is not after
                // the hour's timestamp, which is the day row starting at or before this hour.
                val wrongDay: DayInterval? = SQLite.select()
                    .from(DayInterval::class.java)
                    .where(
                        DayInterval_Table.timestamp.lessOrEqual(
                            timestamp
                        )
                    )
                    .orderBy(DayInterval_Table.timestamp, false)
                    .querySingle()
                // This is a delta update. For example, an hour of 20000 steps in a day of 30000
                // gives 30000 - 20000 + 12500 = 22500. If no day is found, the month is still
                // adjusted.
                if (wrongDay != null) {
                    wrongDay.steps = wrongDay.steps - wrongSteps + 12500
                    wrongDay.activeMinutes = wrongDay.activeMinutes - wrongActiveMinutes + fixedActiveMinutes
                    wrongDay.calories = wrongDay.calories - wrongCalories + fixedCalories
                    wrongDay.distance = wrongDay.distance - wrongDistance + fixedDistance
                    wrongDay.save()
                }

                // Adjust month interval
                val wrongMonth: MonthInterval = SQLite.select()
                    .from(MonthInterval::class.java)
                    .where(
                        MonthInterval_Table.timestamp.lessOrEqual(
                            timestamp
                        )
                    )
                    .orderBy(DayInterval_Table.timestamp, false)
                    .querySingle() ?: continue
                // The month gets the same delta as the day. If no month row is found, the loop
                // continues with the next hour.
                wrongMonth.steps = wrongMonth.steps - wrongSteps + 12500
                wrongMonth.activeMinutes = wrongMonth.activeMinutes - wrongActiveMinutes + fixedActiveMinutes
                wrongMonth.calories = wrongMonth.calories - wrongCalories + fixedCalories
                wrongMonth.distance = wrongMonth.distance - wrongDistance + fixedDistance
                wrongMonth.save()
            }
        }

        /**
         * A new MainScope is created on each call and not kept, so callers can neither cancel nor
         * await the fix.
         */
        fun launchFixSteps() {
            MainScope().launch { fixSteps() }
        }
    }
}
