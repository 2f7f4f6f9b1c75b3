// Stand-in for Play services fitness' read response (com.google.android.gms.fitness.result, not served by
// Maven Central): the status of a history read and its time buckets.
package com.google.android.gms.fitness.result

import com.google.android.gms.common.api.Status
import com.google.android.gms.fitness.data.Bucket

class DataReadResponse(val status: Status, val buckets: List<Bucket>)
