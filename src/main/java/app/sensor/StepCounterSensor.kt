/*
 * Turns the platform step counter's cumulative total into per-event step deltas, each reported
 * with the current UTC minute and the running total. The first positive reading only sets the
 * baseline. start and stop register and remove the listener.
 */
package app.sensor

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import app.util.DateUtil
import app.util.SensorType
import com.melvetor.stepsapp.core.sensor.BaseSensor
import timber.log.Timber

class StepCounterSensor internal constructor(context: Context, sensorListener: BaseSensor.StepSensorListener, timestamp: Long) : BaseSensor(context, SensorType.MOTION_SENSOR) {
    private var lastStepCount = 0L
    private var lastTimestamp = timestamp

    override fun start() {
        Timber.d("onStart ${SensorType.MOTION_SENSOR}")
        sensorManager.registerListener(eventListener, sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER), SensorManager.SENSOR_DELAY_FASTEST)
    }

    override fun stop() {
        Timber.d("onStop ${SensorType.MOTION_SENSOR}")
        sensorManager.unregisterListener(eventListener)
    }

    private val eventListener = object : SensorEventListener {

        override fun onSensorChanged(event: SensorEvent?) {
            // A null event or a non-positive count is ignored and leaves the baseline untouched.
            val totalSteps = event?.values?.get(0)?.toLong() ?: 0L
            if (totalSteps <= 0) return
            val currentTimestamp = DateUtil.currentMinuteUtc()
            // lastStepCount starts at 0, so the first reading is always a baseline, whatever
            // timestamp was passed in.
            if (lastStepCount == 0L || lastTimestamp == 0L) {
                lastStepCount = totalSteps
                lastTimestamp = currentTimestamp
                return
            }
            // With a baseline of 1000 and a reading of 1012, 12 steps are reported with total
            // 1012. A lower reading reports nothing but still becomes the new baseline.
            val steps = (totalSteps - lastStepCount).toInt()
            lastStepCount = totalSteps
            lastTimestamp = currentTimestamp
            if (steps > 0) {
                sensorListener.onSensorChanged(BaseSensor.SensorData(steps, currentTimestamp, totalSteps))
            }
        }

        override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}

    }
}
