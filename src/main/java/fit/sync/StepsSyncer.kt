/*
 * Imports step counts from the Google Fit history API for the range [startTime, endTime) and
 * stores them as hour, day and month interval rows. syncSteps splits the range into chunks of at
 * most 365 days and calls readDailySteps on each chunk. readDailySteps uses daily buckets only to
 * find days that have data, then calls readHourlySteps for each of those days. readHourlySteps
 * saves hour rows at once and adds each hour into the shared dayIntervals map. After all reads,
 * saveIntervals folds the days into monthIntervals and writes both, then the maps are cleared and
 * the resync preferences are updated.
 */
package fit.sync

import android.content.Context
import analytics2.StepCache
import com.melvetor.stepsapp.account.LocalUserStore
import app.database.AppDatabase
import app.energy.CalorieEstimator
import app.energy.PaceCalculator
import app.prefs.PreferenceKeys
import app.util.DateUtil
import com.google.android.gms.fitness.Fitness
import com.google.android.gms.fitness.HistoryClient
import com.google.android.gms.fitness.data.DataPoint
import com.google.android.gms.fitness.data.DataSet
import com.google.android.gms.fitness.data.DataSource
import com.google.android.gms.fitness.data.DataType
import com.google.android.gms.fitness.data.Field
import com.google.android.gms.fitness.request.DataReadRequest
import com.my.hi.steps.R
import com.raizlabs.android.dbflow.config.FlowManager
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper
import com.melvetor.stepsapp.StepsApp
import com.melvetor.stepsapp.account.LocalUser
import com.melvetor.stepsapp.model.BaseInterval
import com.melvetor.stepsapp.model.DayInterval
import com.melvetor.stepsapp.model.HourInterval
import com.melvetor.stepsapp.model.MonthInterval
import java.util.Calendar
import java.util.Date
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * The two maps hold state for one sync run. They are cleared only after a successful save, so if
 * syncSteps fails partway the maps keep whatever was read.
 */
class StepsSyncer(
        private val context: Context,
        private val startTime: Long,
        private val endTime: Long) {

    /**
     * Keyed by the month-truncated millis of each day. Filled only inside saveIntervals.
     */
    private val monthIntervals: MutableMap<Long, MonthInterval> = LinkedHashMap()
    /**
     * Keyed by the day-truncated UTC millis computed in readHourlySteps. Entries build up across
     * every readHourlySteps call in a run.
     */
    private val dayIntervals: MutableMap<Long, DayInterval> = LinkedHashMap()
    private val user: LocalUser = LocalUserStore.get(context)

    // Derived step count stream provided by Google Play services
    private val dataSource: DataSource = DataSource.Builder()
            .setAppPackageName("com.google.android.gms")
            .setDataType(DataType.TYPE_STEP_COUNT_DELTA)
            .setType(DataSource.TYPE_DERIVED)
            .setStreamName("estimated_steps")
            .build()

    /**
     * Runs after saveIntervals so a later syncSteps call on this instance starts from empty maps.
     */
    private fun clearIntervals() {
        dayIntervals.clear()
        monthIntervals.clear()
    }

    /**
     * Aggregates the step-delta stream into one bucket per timeUnit. DAYS gives roughly one point
     * per day with data, and HOURS one point per hour.
     */
    private fun buildReadRequest(timeUnit: TimeUnit, startTime: Long, endTime: Long): DataReadRequest {
        return DataReadRequest.Builder()
                .aggregate(dataSource)
                .bucketByTime(1, timeUnit)
                .setTimeRange(startTime, endTime, TimeUnit.MILLISECONDS)
                .build()
    }

    /**
     * Called only at the end of a successful sync, after the resync start has been stored.
     */
    private fun resetPreferences() {
        StepCache.checkDayRollover(false)
        StepsApp.getInstance().syncManager.reset()
    }

    /**
     * For each day, finds or creates its month and swaps the day's stored totals for the fresh
     * ones, so re-syncing a day does not count it twice. For example, a month at 5000 steps with a
     * stored day of 1200 and a fresh day of 1500 becomes 5000 - 1200 + 1500 = 5300. The stored day
     * is looked up before the transaction overwrites it, so this order must stay.
     */
    private suspend fun saveIntervals() {
        withContext(Dispatchers.IO) {
            for (interval in dayIntervals.values) {
                // interval.timestamp is multiplied by 1000 here, so this step treats it as
                // seconds.
                val timestamp = DateUtil.truncateTo(DateUtil.Granularity.MONTH, interval.timestamp * 1000L)
                if (!monthIntervals.containsKey(timestamp)) {
                    monthIntervals[timestamp] = MonthInterval.getIntervalOrCreateNew(timestamp)
                }
                monthIntervals[timestamp]?.let { month ->
                    // Replace the day's previously stored totals in the month with the freshly read ones
                    val day = DayInterval.getDayIntervalOrNull(interval.timestamp)
                    if (day != null) {
                        month.steps -= day.steps
                        month.calories -= day.calories
                        month.activeMinutes -= day.activeMinutes
                        month.distance -= day.distance
                    }

                    month.steps += interval.steps
                    month.distance += interval.distance
                    month.activeMinutes += interval.activeMinutes
                    month.calories += interval.calories
                    month.updatedTimestamp = System.currentTimeMillis() / 1000L
                }
            }

            // Day and month rows are written in one transaction, so they are saved together.
            FlowManager.getDatabase(AppDatabase::class.java).executeTransaction {
                saveDayAndMonthIntervals(it)
            }
        }
    }

    private fun saveDayAndMonthIntervals(databaseWrapper: DatabaseWrapper) {
        FlowManager.getModelAdapter(DayInterval::class.java).saveAll(dayIntervals.values, databaseWrapper)
        FlowManager.getModelAdapter(MonthInterval::class.java).saveAll(monthIntervals.values, databaseWrapper)
    }

    /**
     * The daily values themselves are thrown away; only the start time of each point is used. A
     * failed status returns without signalling anything, so syncSteps carries on with the next
     * chunk.
     */
    private suspend fun readDailySteps(client: HistoryClient, startTime: Long, endTime: Long) {
        withContext(Dispatchers.IO) {
            val resp = client
                    .readData(buildReadRequest(TimeUnit.DAYS, startTime, endTime))
                    .await()

            if (!resp.status.isSuccess) return@withContext

            val buckets = resp.buckets
            val dataSetList: MutableList<DataSet> = ArrayList()
            for (bucket in buckets) {
                dataSetList.addAll(bucket.dataSets)
            }

            val dataPointsList: MutableList<DataPoint> = ArrayList()
            for (dataSet in dataSetList) {
                dataPointsList.addAll(dataSet.dataPoints)
            }

            if (dataPointsList.isEmpty()) return@withContext

            // Read the hourly breakdown of every day that has data
            for (dp in dataPointsList) {
                // For example, a point starting at 15:30 UTC is moved to 00:00 UTC of that day,
                // and toTime is 86,400,000 ms later.
                val calendar: Calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
                calendar.timeInMillis = dp.getStartTime(TimeUnit.MILLISECONDS)
                calendar[Calendar.HOUR_OF_DAY] = 0
                calendar[Calendar.MINUTE] = 0
                calendar[Calendar.SECOND] = 0
                calendar[Calendar.MILLISECOND] = 0
                val toTime: Long = calendar.timeInMillis + TimeUnit.DAYS.toMillis(1)
                readHourlySteps(client, calendar.timeInMillis, toTime)
            }
        }
    }

    /**
     * Builds HourInterval rows for one window and adds each hour's steps into dayIntervals. A
     * failed status or an empty result leaves both maps unchanged.
     */
    private suspend fun readHourlySteps(client: HistoryClient, startTime: Long, endTime: Long) {
        withContext(Dispatchers.IO) {
            val resp = client
                    .readData(buildReadRequest(TimeUnit.HOURS, startTime, endTime))
                    .await()

            if (!resp.status.isSuccess) return@withContext

            val buckets = resp.buckets
            val dataSetList: MutableList<DataSet> = ArrayList()
            for (bucket in buckets) {
                dataSetList.addAll(bucket.dataSets)
            }

            val dataPointsList: MutableList<DataPoint> = ArrayList()
            for (dataSet in dataSetList) {
                dataPointsList.addAll(dataSet.dataPoints)
            }

            if (dataPointsList.isEmpty()) return@withContext

            val hourIntervals: MutableMap<Long, HourInterval> = LinkedHashMap()
            for (dp in dataPointsList) {
                val steps = dp.getValue(Field.FIELD_STEPS).asInt()
                // The calendar is created in the default zone and then switched to UTC. The zeroed
                // fields and DateUtil's hour truncation therefore apply to the UTC hour.
                var calendar: Calendar = Calendar.getInstance()
                calendar.timeInMillis = dp.getStartTime(TimeUnit.MILLISECONDS)
                calendar.timeZone = TimeZone.getTimeZone("UTC")
                calendar[Calendar.MINUTE] = 0
                calendar[Calendar.SECOND] = 0
                calendar[Calendar.MILLISECOND] = 0
                val truncated = DateUtil.truncateTo(DateUtil.Granularity.HOUR, calendar.timeInMillis)
                val millis = truncated
                // Any existing hour is overwritten, not added to, so repeating a sync replaces
                // that hour's steps.
                hourIntervals[millis] = HourInterval.getIntervalOrCreateNew(millis)
                hourIntervals[millis]?.let { hour ->
                    hour.steps = steps
                    hour.distance = BaseInterval.calculateDistance(hour.steps, user.stepLength)
                    hour.activeMinutes = PaceCalculator.estimateMinutes(hour.distance, hour.steps, user.stepLength)
                    hour.calories = CalorieEstimator.estimateCalories(hour.distance, user.newWeight, user.yearOfBirth, user.genderMale)
                    hour.updatedTimestamp = System.currentTimeMillis() / 1000L
                }

                // Accumulate the hour into its day
                val timestamp = DateUtil.truncateTo(DateUtil.Granularity.DAY, calendar.timeInMillis)
                // A new day starts at 0 steps and is not loaded from the database. Its totals are
                // therefore the sum of the hours read in this run.
                if (!dayIntervals.containsKey(timestamp)) {
                    dayIntervals.put(timestamp, DayInterval(timestamp, 0))
                }

                dayIntervals[timestamp]?.let { day ->
                    day.steps += steps
                    // Distance, minutes and calories are recomputed from the running step total
                    // after every hour, so they always match the day's current steps.
                    day.distance = BaseInterval.calculateDistance(day.steps, user.stepLength)
                    day.activeMinutes = PaceCalculator.estimateMinutes(day.distance, day.steps, user.stepLength)
                    day.calories = CalorieEstimator.estimateCalories(day.distance, user.newWeight, user.yearOfBirth, user.genderMale)
                    day.updatedTimestamp = System.currentTimeMillis() / 1000L
                }
            }

            // Hour rows get their own transaction for each call, well before the day and month
            // rows are saved.
            FlowManager.getDatabase(AppDatabase::class.java).executeTransaction {
                saveHourlyMap(hourIntervals, it)
            }

            hourIntervals.clear()
        }
    }

    private fun saveHourlyMap(hourIntervals: Map<Long, HourInterval>, databaseWrapper: DatabaseWrapper) {
        FlowManager.getModelAdapter(HourInterval::class.java).saveAll(hourIntervals.values, databaseWrapper)
    }

    /**
     * Returns Result.Idle on success. It returns Result.Error with the permissions message when
     * permissions are missing or when any exception is thrown.
     */
    suspend fun syncSteps(): Result {
        return withContext(Dispatchers.IO) {
            if (!hasPermissions(context, fitnessOptions())) {
                return@withContext Result.Error(context.getString(R.string.google_fit_error_permissions))
            }

            val client: HistoryClient = Fitness.getHistoryClient(context, getAccount(context, fitnessOptions()))
            try {
                // Read the range in chunks of at most a year
                var startTimeTmp: Long = startTime
                val year = TimeUnit.DAYS.toMillis(365)
                while (year + startTimeTmp < endTime) {
                    val endTimeTmp = startTimeTmp + year
                    readDailySteps(client, startTimeTmp, endTimeTmp)
                    startTimeTmp += year
                }

                readDailySteps(client, startTimeTmp, endTime)

                // Must come after all reads and before clearIntervals, since it works on the
                // filled maps.
                saveIntervals()
                clearIntervals()

                // Midnight (UTC) seven days ago
                val calendar: Calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
                // The resync start is set to UTC midnight seven days before now.
                val date = Date()
                calendar.time = date
                calendar.add(Calendar.DAY_OF_YEAR, -7)
                calendar[Calendar.HOUR_OF_DAY] = 0
                calendar[Calendar.MINUTE] = 0
                calendar[Calendar.SECOND] = 0
                calendar[Calendar.MILLISECOND] = 0

                val millis = calendar.timeInMillis
                PreferenceKeys.premiumStore().setGoogleFitResyncStart(context, millis)
                resetPreferences()
                Result.Idle
            } catch (e: Exception) {
                Timber.d(e)
                Result.Error(context.getString(R.string.google_fit_error_permissions))
            }
        }
    }
}
