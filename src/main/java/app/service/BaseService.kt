/*
 * Runs a foreground service whose concrete behaviour comes from the abstract hooks a subclass
 * supplies. onCreate posts the pedometer notification right away. Each onStartCommand then either
 * stops the service on a STOP action or starts it. The started flag makes start() do its setup
 * once. That setup registers with ServiceRegistry, adds a battery receiver on custom ROMs and a
 * wake lock when enabled, then calls onStarted; stop() undoes these steps. An alarm relaunches the
 * service about one second after the task is removed, or after destroy when shouldRestart() allows
 * it.
 */
package app.service

import android.annotation.SuppressLint
import android.app.AlarmManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.os.IBinder
import android.os.SystemClock
import battery.BatteryReceiver
import notification.PedometerNotifications
import notification.PedometerNotifications.ChannelType.PedometerChannel
import notification.PedometerNotifications.NotificationSpec.ServiceSpec
import notification.PedometerNotifications.buildPedometerNotification
import notification.PedometerNotifications.createChannel
import app.prefs.PreferenceKeys
import registry.ServiceRegistry
import timber.log.Timber
import app.util.PendingIntentFlags
import app.util.RomDetector
import app.util.WakeLockManager

abstract class BaseService : Service() {
    /**
     * True from a start() until the next stop(). It keeps start() from repeating its setup and
     * limits onStopped and receiver unregistering to a started service.
     */
    private var started = false

    abstract fun shouldRestart(): Boolean
    abstract fun onStarted()
    abstract fun onStopped()
    /**
     * The returned type is passed to WakeLockManager.acquire in start(), which calls this only
     * when the wake-lock preference is on.
     */
    abstract fun createNotification(context: Context): WakeLockManager.WakeLockType
    abstract fun createIntent(): Intent

    /**
     * Receives STARTED inside start()'s guard and STOPPED at the end of every stop(), even one
     * that runs on a service that never started.
     */
    abstract fun setState(state: ServiceState)
    /**
     * Registered for battery-changed broadcasts only on custom ROMs; stop() unregisters it under
     * the same condition.
     */
    private val stateReceiver = BatteryReceiver()

    enum class ServiceAction {
        START,
        STOP
    }

    enum class ServiceState {
        STARTED,
        STOPPED
    }

    /**
     * Returning null means no client can bind, so the service is driven only by start intents.
     */
    override fun onBind(intent: Intent): IBinder? {
        Timber.d("BaseService - onBind")
        return null
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        PedometerNotifications.scheduleRefresh()
    }

    override fun onCreate() {
        super.onCreate()
        Timber.d("BaseService - onCreate")
        // The channel must exist before startForeground posts the notification on it. Doing this
        // in onCreate puts the service in the foreground before any command arrives.
        createChannel(this, PedometerChannel, true)
        startForeground(
            ServiceSpec.id,
            buildPedometerNotification(this)
        )
    }

    override fun onDestroy() {
        Timber.d("BaseService - onDestroy")
        // The restart alarm is set before stop() tears things down, so a service that should keep
        // running comes back about one second later.
        if (shouldRestart()) scheduleRestart()
        if (started) stop()
        super.onDestroy()
    }

    @SuppressLint("UnspecifiedImmutableFlag")
    private fun scheduleRestart() {
        // Request code 3576 with the same intent matches any earlier restart PendingIntent, so the
        // cancel below leaves only one pending restart.
        val restartServicePendingIntent: PendingIntent = PendingIntent.getService(
            applicationContext,
            3576,
            this.createIntent(),
            PendingIntentFlags.getMutableFlags()
        )
        val alarmService = applicationContext.getSystemService(
            Context.ALARM_SERVICE
        ) as AlarmManager?
        alarmService?.let {
            it.cancel(restartServicePendingIntent)
            // ELAPSED_REALTIME_WAKEUP counts from boot and wakes the device; the alarm fires 1000
            // ms from now.
            it[AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 1000] =
                restartServicePendingIntent
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)

        Timber.d("BaseService - onStartCommand: " + if (intent != null) intent.action else null)
        // A null intent, as on a sticky restart, or any action other than STOP leads to start().
        if (intent != null && intent.action == ServiceAction.STOP.name) {
            stop()
        } else {
            start()
        }
        // START_STICKY asks the system to recreate the service after it is killed, delivering a
        // null intent.
        return START_STICKY
    }

    override fun onTaskRemoved(rootIntent: Intent) {
        Timber.d("BaseService - onTaskRemoved")
        // Unlike onDestroy, this schedules the restart without checking shouldRestart().
        scheduleRestart()
        super.onTaskRemoved(rootIntent)
    }

    protected fun start() {
        if (started) return
        started = true
        setState(ServiceState.STARTED)
        if (RomDetector.isCustomRom()) {
            registerReceiver(stateReceiver, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
        }
        ServiceRegistry.register(this)
        if (PreferenceKeys.pauseFlagSource().isWakeLockEnabled(this, false)) {
            WakeLockManager.acquire(this, createNotification(this))
        }
        onStarted()
    }

    protected fun stop() {
        // Whatever the tear-down steps throw, the flag is cleared and STOPPED is still reported
        // afterwards.
        try {
            if (started) onStopped()
            ServiceRegistry.unregister(this)
            WakeLockManager.release()
            // Uses the same ROM check that registered the receiver in start().
            if (started && RomDetector.isCustomRom()) {
                unregisterReceiver(stateReceiver)
            }
            stopForeground(true)
            stopSelf()
        } catch (e: Exception) {
            Timber.d("Service stopped without being started: ${e.message}")
        }
        started = false
        setState(ServiceState.STOPPED)
    }

    companion object {
    }
}
