// Stand-in for Play services fitness data types (com.google.android.gms.fitness.data, not served by Maven
// Central): data types, fields, sources and the read result's buckets, sets, points and values. The stand-in
// clients return no data, so these only carry what a caller builds.
package com.google.android.gms.fitness.data

import java.util.concurrent.TimeUnit

class Field(val name: String) {
    companion object {
        @JvmField val FIELD_STEPS = Field("steps")
    }
}

class DataType(val name: String) {
    companion object {
        @JvmField val TYPE_STEP_COUNT_DELTA = DataType("com.google.step_count.delta")
    }
}

class DataSource private constructor(
    private val appPackageName: String?, private val dataType: DataType?, private val type: Int, private val streamName: String
) {
    class Builder {
        private var appPackageName: String? = null
        private var dataType: DataType? = null
        private var type = TYPE_RAW
        private var streamName = ""
        fun setAppPackageName(name: String) = apply { appPackageName = name }
        fun setDataType(dataType: DataType) = apply { this.dataType = dataType }
        fun setType(type: Int) = apply { this.type = type }
        fun setStreamName(name: String) = apply { streamName = name }
        fun build() = DataSource(appPackageName, dataType, type, streamName)
    }

    companion object {
        const val TYPE_RAW = 0
        const val TYPE_DERIVED = 1
    }
}

class Value(private val value: Int) {
    fun asInt() = value
}

class DataPoint(private val startMillis: Long, private val values: Map<Field, Value>) {
    fun getStartTime(unit: TimeUnit) = unit.convert(startMillis, TimeUnit.MILLISECONDS)
    fun getValue(field: Field) = values.getValue(field)
}

class DataSet(val dataPoints: List<DataPoint>)

class Bucket(val dataSets: List<DataSet>)
