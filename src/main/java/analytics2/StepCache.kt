/*
 * Keeps the current day's step totals and the current week's day records in memory, and saves each
 * sensor sample into minute, hour, day and month records. Sensor data enters through onSensorData,
 * which queues it on a channel. One coroutine started in init drains that channel, so
 * persistSample calls never overlap. persistSample and rollOverToNewDay both replace the cached
 * day under cacheMutex, then call broadcastUpdate to refresh notifications, charts and local
 * listeners on the main thread. The getters and formatting helpers read the cached day, so they
 * show the last saved sample or rollover.
 */
package analytics2

import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.widget.ChartDataSource
import com.raizlabs.android.dbflow.sql.language.SQLite
import com.melvetor.stepsapp.StepsApp
import com.melvetor.stepsapp.core.sensor.BaseSensor
import com.melvetor.stepsapp.model.BaseInterval
import com.melvetor.stepsapp.model.DayInterval
import com.melvetor.stepsapp.model.HourInterval
import com.melvetor.stepsapp.model.MinimumInterval
import com.melvetor.stepsapp.model.MinimumInterval_Table
import com.melvetor.stepsapp.model.MonthInterval
import com.melvetor.stepsapp.notifications.NotificationManager
import app.energy.CalorieEstimator
import formatting.CalorieFormatter
import formatting.DistanceFormatter
import formatting.DurationFormatter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.consumeEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import notification.PedometerNotifications
import app.prefs.PreferenceKeys
import com.melvetor.stepsapp.account.LocalUserStore
import app.util.DateUtil
import app.util.Helper
import java.text.NumberFormat

object StepCache {

    /**
     * Holds the DayInterval for the current day.
     * May be stale until checkDayRollover is called.
     * Updated only by persistSample() and checkDayRollover().
     */
    private var cachedToday: DayInterval = DayInterval.getToday()
    /**
     * The days of the current week; updateCache keeps its last entry equal to cachedToday.
     */
    private var currentWeek = DayInterval.getCurrentWeek().toMutableList()
    /**
     * Guards replacement of cachedToday and currentWeek; the public getters read them without
     * taking it.
     */
    private val cacheMutex = Mutex()
    /**
     * With UNLIMITED capacity, send never suspends for lack of room, and samples wait in the
     * buffer until the consumer reaches them.
     */
    private val sensorChannel = Channel<BaseSensor.SensorData>(Channel.UNLIMITED)

    init {
        // Sensor samples are persisted one after another in the order they arrive
        GlobalScope.launch {
            // The loop ends only when the channel is closed or the coroutine is cancelled.
            sensorChannel.consumeEach { event ->
                persistSample(
                    newStepsCount = event.newSteps,
                    timestamp = event.stepsTimestamp,
                    lastSensorValue = event.lastSensorValue
                )
            }
        }
    }
    public val today get() = cachedToday
    public val week get() = currentWeek
    public val steps get() = cachedToday.steps
    public val calories get() = cachedToday.calories.toInt()
    public val distance get() = cachedToday.distance.toInt()
    /**
     * activeMinutes is truncated before scaling; for example, 12 active minutes gives 720 seconds.
     */
    public val durationSeconds get() = cachedToday.activeMinutes.toInt() * 60

    fun getFormattedSteps(): String = NumberFormat.getInstance().format(steps)
    fun isPro(): Boolean = StepsApp.getInstance().isPro()

    // With immediate set, the rollover only happens when the cached day is no longer today
    fun checkDayRollover(immediate: Boolean) {
        // Each call starts a coroutine in a new MainScope, and it reads cachedToday without the
        // mutex.
        MainScope().launch {
            val needsRollover =

                if (immediate) {
                    val todayUtc = DateUtil.startOfTodayUtc()
                    cachedToday.timestamp != todayUtc
                } else
                    true
            if (needsRollover) {
                rollOverToNewDay()
            }
        }
    }

    /**
     * Today's interval is loaded and cached while holding the lock, and the broadcast runs after
     * the lock is released.
     */
    private suspend fun rollOverToNewDay(): Boolean = withContext(Dispatchers.IO) {
        val newDayInterval = cacheMutex.withLock {
            DayInterval.getToday().also { updateCache(it) }
        }
        broadcastUpdate(newDayInterval, didStepCountChange = true)
    }

    /**
     * Callers hold cacheMutex. If the week's last day is not the new day, the whole week is
     * reloaded first, and then its last slot is overwritten with the new day.
     */
    private fun updateCache(dayInterval: DayInterval) {
        cachedToday = dayInterval
        // Check for week rollover (new week started)
        if (currentWeek.last().timestamp != cachedToday.timestamp) {
            currentWeek = DayInterval.getCurrentWeek().toMutableList()
        }
        currentWeek[currentWeek.lastIndex] = cachedToday
    }

    /**
     * Returns at once; sending happens in a separate coroutine.
     */
    fun onSensorData(sensorData: BaseSensor.SensorData) {
        GlobalScope.launch {
            sensorChannel.send(sensorData)
        }
    }


    /**
     * Distance comes from the step count and step length, and calories from that distance. The
     * same increments are then added to four records, each found or created by the sample time
     * truncated to its granularity. timestamp is in seconds, so 3600 becomes 3,600,000 ms before
     * truncation, while the minute record is keyed by the raw seconds value.
     */
    private suspend fun persistSample(
        newStepsCount: Int,
        timestamp: Long,
        lastSensorValue: Long
    ): Boolean = withContext(Dispatchers.IO) {
        val app = StepsApp.getInstance()
        val settings = LocalUserStore.get(app)
        val stepLength = settings.stepLength
        val distance = BaseInterval.calculateDistance(newStepsCount, stepLength)
        val calories = CalorieEstimator.estimateUserCalories(app, distance)
        // Save time, in seconds since the epoch.
        val updatedTimestamp = System.currentTimeMillis() / 1000
        val milliTimestamp = timestamp * 1000

        // Update minimum interval
        val minimumInterval = MinimumInterval.getIntervalOrCreateNew(timestamp)
        minimumInterval.increaseIntervalBy(newStepsCount, calories, distance, stepLength)
        minimumInterval.totalStepsSinceReboot = lastSensorValue
        minimumInterval.updatedTimestamp = updatedTimestamp
        minimumInterval.save()

        // Update hour interval
        val hourIntervalMillis = DateUtil.truncateTo(DateUtil.Granularity.HOUR, milliTimestamp)
        val hourInterval = HourInterval.getIntervalOrCreateNew(hourIntervalMillis)
        hourInterval.increaseIntervalBy(newStepsCount, calories, distance, stepLength)
        hourInterval.updatedTimestamp = updatedTimestamp
        hourInterval.save()

        // Update day interval
        val dayIntervalMillis = DateUtil.truncateTo(DateUtil.Granularity.DAY, milliTimestamp)
        val dayInterval = DayInterval.getIntervalOrCreateNew(dayIntervalMillis)
        dayInterval.increaseIntervalBy(newStepsCount, calories, distance, stepLength)
        // The day's calories are recalculated from the day's total distance, which replaces the
        // sum that increaseIntervalBy added.
        dayInterval.calories =
            CalorieEstimator.estimateUserCalories(app, dayInterval.distance)
        dayInterval.updatedTimestamp = updatedTimestamp
        dayInterval.save()

        // Update month interval
        val monthIntervalMillis = DateUtil.truncateTo(DateUtil.Granularity.MONTH, milliTimestamp)
        val monthInterval = MonthInterval.getIntervalOrCreateNew(monthIntervalMillis)
        monthInterval.increaseIntervalBy(newStepsCount, calories, distance, stepLength)
        monthInterval.updatedTimestamp = updatedTimestamp
        monthInterval.save()

        PreferenceKeys.weekStatsStore().setLastStepTime(app, System.currentTimeMillis())
        StepsApp.getInstance().syncManager.scheduleImmediateSync()

        // The cache is updated only after all four saves, so the getters match the stored day.
        cacheMutex.withLock { updateCache(dayInterval) }
        broadcastUpdate(dayInterval)
    }

    /**
     * Runs on the main thread. The Boolean returned is sendBroadcast's result, which is true when
     * a receiver got the intent. Sample updates use the default of false, and rollover passes
     * true.
     */
    private suspend fun broadcastUpdate(
        dayInterval: DayInterval,
        didStepCountChange: Boolean = false
    ): Boolean =
        withContext(Dispatchers.Main)
        {
            val app = StepsApp.getInstance()
            NotificationManager.notifyDayProgress(app, dayInterval)
            NotificationManager.updateOngoingNotification(app)
            NotificationManager.updateReminders(app)
            PedometerNotifications.requestUpdate(didStepCountChange)
            ChartDataSource.scheduleRefresh()
            LocalBroadcastManager.getInstance(app).sendBroadcast(Intent("step-count-update"))
        }

    fun getFormattedCalories(context: Context) =
        CalorieFormatter.format(context, calories)

    fun getFormattedDistance(context: Context) =
        DistanceFormatter.format(context, distance)

    fun getFormattedDuration(context: Context) =
        DurationFormatter.format(context, durationSeconds, false)

    /** Right-to-left layout: the widgets' chart labels run the other way. */
    fun isRtlLocale() = Helper.isRtlLocale()

    fun isPaused(context: Context): Boolean {
        return PreferenceKeys.pauseFlagSource().isPaused(context, false)
    }

    fun isMale(context: Context): Boolean {
        return LocalUserStore.get(context).genderMale
    }
    fun getStepGoal(context: Context): Int {
        return LocalUserStore.get(context).stepsPerDay
    }

    /**
     * Float division: 5000 steps with a goal of 10000 gives 0.5. A goal of 0 gives Infinity, or
     * NaN when steps are also 0.
     */
    fun getGoalProgress(context: Context): Float = steps.toFloat() / this.getStepGoal(context)

    /**
     * Returns the MinimumInterval with the latest timestamp, or null when the table has no rows.
     */
    suspend fun loadMinimumInterval(): MinimumInterval? = withContext(Dispatchers.IO) {
        SQLite.select()
            .from(MinimumInterval::class.java)
            .orderBy(MinimumInterval_Table.timestamp, false)
            .querySingle()
    }

}
