package com.melvetor.stepsapp.core

import android.content.Context
import android.content.Intent
import analytics2.StepCache
import androidx.core.content.ContextCompat
import app.prefs.PreferenceKeys
import app.sensor.AccelerometerStepSensor
import app.sensor.StepCounterSensor
import app.service.BaseService
import app.service.BaseService.ServiceAction
import app.service.BaseService.ServiceState
import app.util.Helper
import app.util.SensorType
import app.util.WakeLockManager
import com.melvetor.stepsapp.core.sensor.BaseSensor
import kotlinx.coroutines.runBlocking

class CoreService : BaseService() {

    private lateinit var pedometerSensor: BaseSensor

    override fun createIntent(): Intent{
        val intent = Intent(applicationContext, CoreService::class.java)
        intent.setPackage(this.packageName)
        intent.action = ServiceAction.START.name
        return intent
    }

    /**
     * Indefinite wake lock when a step counter sensor is available,
     * otherwise a time-out lock with its default duration.
     */
    override fun createNotification(context: Context): WakeLockManager.WakeLockType =
        if (Helper.hasStepSensor(context)) WakeLockManager.WakeLockType.IndefiniteLock
        else WakeLockManager.WakeLockType.TimeOutLock()

    /**
     * Restarts only when the stored state is STARTED. With nothing stored, the default STOPPED
     * name is read, so there is no restart.
     */
    override fun shouldRestart(): Boolean {
        val value = PreferenceKeys.privacyStore().getCoreServiceState(applicationContext, ServiceState.STOPPED.name)
        return value == ServiceState.STARTED.name
    }

    /**
     * Passes sensor readings on to the step cache unless counting is paused.
     */
    private val sensorListener = object : BaseSensor.StepSensorListener {
        override fun onSensorChanged(sensorData: BaseSensor.SensorData) {
            // The pause flag defaults to false, so readings reach the cache while the setting is unset.
            if (PreferenceKeys.pauseFlagSource().isPaused(applicationContext, false)) return
            StepCache.onSensorData(sensorData)
        }
    }

    override fun onStarted() {
        // The when is used as a value, so every SensorType needs a branch here.
        pedometerSensor = when (Helper.getStepSensorType(this)) {
            SensorType.MOTION_SENSOR -> {
                // Blocks the calling thread until the cache answers. Falls back to 0 when no
                // minimum interval is stored.
                val date = runBlocking { StepCache.loadMinimumInterval()?.timestamp ?: 0L }
                StepCounterSensor(applicationContext, sensorListener, date)
            }
            SensorType.ACCELEROMETER -> AccelerometerStepSensor(applicationContext, sensorListener)
        }
        pedometerSensor.stop()
        pedometerSensor.start()
    }

    override fun onStopped() {
        // Throws if onStarted has not assigned the sensor yet, since the property is lateinit.
        pedometerSensor.stop()
    }

    override fun setState(serviceState: ServiceState) {
        PreferenceKeys.privacyStore().setCoreServiceState(applicationContext, serviceState.name)
    }

    companion object {

        @JvmStatic
        private fun createIntent(context: Context, action: ServiceAction): Intent {
            val intent = Intent(context, CoreService::class.java)
            intent.action = action.name
            return intent
        }

        @JvmStatic
        fun startService(context: Context){
            ContextCompat.startForegroundService(context, createIntent(context, ServiceAction.START))
        }

        @JvmStatic
        fun start(context: Context) = startService(context)

        /**
         * Sends the stop action only if the service is not already stopped.
         */
        @JvmStatic
        fun stopService(context: Context) {
            // A state that was never written reads as STOPPED, so no stop action is sent before
            // the first setState.
            if (!PreferenceKeys.privacyStore().getCoreServiceState(context, ServiceState.STOPPED.name).equals(ServiceState.STOPPED.name)) {
                ContextCompat.startForegroundService(context, createIntent(context, ServiceAction.STOP))
            }
        }

    }

}
