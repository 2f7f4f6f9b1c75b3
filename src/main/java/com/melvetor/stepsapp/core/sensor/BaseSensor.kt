/*
 * Defines the shared base for step sensors: each subclass gets a sensor manager and must implement
 * start and stop, and readings go out through a listener as SensorData. Construction runs a usage
 * log at most once per stored flag.
 */
package com.melvetor.stepsapp.core.sensor

import android.content.Context
import android.hardware.SensorManager
import app.prefs.PreferenceKeys
import app.util.SensorType
import app.util.UsageTracker

/**
 * Base class for step sensors. Logs the sensor type once on first creation.
 */
abstract class BaseSensor(private val context: Context, private val sensorType: SensorType) {

    interface StepSensorListener {
        fun onSensorChanged(sensorData: SensorData)
    }

    /**
     * Step reading handed to a [StepSensorListener].
     */
    data class SensorData(val newSteps: Int, val stepsTimestamp: Long, val lastSensorValue: Long)

    val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager

    init {
        trackSensorUsage()
    }

    private fun trackSensorUsage(){
        // The flag is stored before the event is logged, so the event is not retried later even if
        // logging fails.
        if (PreferenceKeys.premiumStore().isSensorTypeLogged(context, false)) return
        PreferenceKeys.premiumStore().setSensorTypeLogged(context, true)
        UsageTracker.logEvent(UsageTracker.ContentType.SENSOR.getTitle(), mapOf("type" to sensorType.getName()))
    }

    abstract fun start()

    abstract fun stop()

}
