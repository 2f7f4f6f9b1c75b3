/*
 * Names the two step-sensing sources and gives their human-readable labels.
 */
package app.util

enum class SensorType {
    ACCELEROMETER, MOTION_SENSOR;

    fun getName(): String = when (this) {
        ACCELEROMETER -> "Accelerometer"
        MOTION_SENSOR -> "Motion Sensor"
    }
}
