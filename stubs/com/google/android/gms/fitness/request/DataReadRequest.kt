// Stand-in for Play services fitness' DataReadRequest (com.google.android.gms.fitness.request, not served by
// Maven Central): an aggregated history read of one source over a time range, bucketed by time.
package com.google.android.gms.fitness.request

import com.google.android.gms.fitness.data.DataSource
import java.util.concurrent.TimeUnit

class DataReadRequest private constructor(
    private val sources: List<DataSource>, private val bucketMillis: Long,
    private val startMillis: Long, private val endMillis: Long
) {
    class Builder {
        private val sources = ArrayList<DataSource>()
        private var bucketMillis = 0L
        private var startMillis = 0L
        private var endMillis = 0L
        fun aggregate(source: DataSource) = apply { sources.add(source) }
        fun bucketByTime(duration: Int, unit: TimeUnit) = apply { bucketMillis = unit.toMillis(duration.toLong()) }
        fun setTimeRange(start: Long, end: Long, unit: TimeUnit) = apply {
            startMillis = unit.toMillis(start)
            endMillis = unit.toMillis(end)
        }
        fun build() = DataReadRequest(sources, bucketMillis, startMillis, endMillis)
    }
}
