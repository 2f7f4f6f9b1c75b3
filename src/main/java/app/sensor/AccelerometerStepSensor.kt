/*
 * Counts steps from raw accelerometer samples. Each sample goes into 50-slot per-axis ring buffers
 * whose mean estimates the resting direction. The sample's projection on that direction, minus the
 * mean's magnitude, goes into a 10-slot ring. A step is reported when that ring's sum rises past
 * 30, more than 70 ms after the previous rise. start and stop register and remove the listener,
 * and the buffers survive between them.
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

class AccelerometerStepSensor internal constructor(
        context: Context,
        sensorListener: BaseSensor.StepSensorListener
) : BaseSensor(context, SensorType.ACCELEROMETER) {

    private object VectorMath {
        fun magnitude(array: FloatArray): Float =
                Math.sqrt(array.fold(0f) { acc, c -> acc + c * c }.toDouble()).toFloat()

        fun dot(a: FloatArray, b: FloatArray): Float =
                (a zip b).fold(0f) { acc, (i, j) -> acc + i * j }
    }

    private var sampleCount = 0

    private val accelX = FloatArray(50)
    private val accelY = FloatArray(50)
    private val accelZ = FloatArray(50)
    private var diffCount = 0
    private val diffs = FloatArray(10)
    private var lastAverage = 0f
    private var lastTimestamp = 0L

    override fun start() {
        Timber.d("onStart ${SensorType.ACCELEROMETER}")
        sensorManager.registerListener(eventListener,
                sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_FASTEST)
    }

    override fun stop() {
        Timber.d("onStop ${SensorType.ACCELEROMETER}")
        sensorManager.unregisterListener(eventListener)
    }

    private val eventListener = object : SensorEventListener {

        override fun onSensorChanged(event: SensorEvent?) {

            if (event == null) {
                return
            }

            val values = floatArrayOf(event.values[0], event.values[1], event.values[2])

            // Because of the pre-increment, the first sample lands in slot 1 and slot 0 is first
            // written on the 50th sample; after that the oldest slot is overwritten.
            val sampleIndex = ++sampleCount % 50
            accelX[sampleIndex] = values[0]
            accelY[sampleIndex] = values[1]
            accelZ[sampleIndex] = values[2]

            // Unfilled slots are still zero, so dividing by min(count, 50) gives the mean of the
            // samples so far; for example, three samples are summed and divided by 3.
            val sampleMax = Math.min(sampleCount, 50)
            val accelAverage = floatArrayOf(
                    accelX.sum() / sampleMax, accelY.sum() / sampleMax, accelZ.sum() / sampleMax)


            val accelAverageMagnitude = VectorMath.magnitude(accelAverage)
            val accelNorm = FloatArray(3, { i -> accelAverage[i] / accelAverageMagnitude })

            // This is how far the current sample exceeds the mean along its direction; diffs keeps
            // the last 10, and average is their sum, not a mean.
            diffs[++diffCount % 10] = VectorMath.dot(accelNorm, values) - accelAverageMagnitude
            val average = diffs.sum()

            // Only an upward crossing of 30 counts, so a sum that stays above 30 yields one step.
            val peakDetected = (average > 30) && (lastAverage <= 30)
            lastAverage = average

            if (peakDetected) {
                // Event timestamps are in nanoseconds, so 70_000_000 is 70 ms; the first peak only
                // records its time.
                val validInterval = lastTimestamp != 0L && event.timestamp - lastTimestamp > 70_000_000L
                lastTimestamp = event.timestamp
                if (validInterval) {
                    sensorListener.onSensorChanged(BaseSensor.SensorData(1, DateUtil.currentMinuteUtc(), 0L))
                }
            }

        }

        override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}
    }
}
