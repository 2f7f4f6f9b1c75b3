/*
 * Wire body that sends a checkpoint hash under the checkpoint key.
 */
package app.challenges

import com.google.gson.annotations.SerializedName

data class RetrofitCheckInBody(@SerializedName("checkpoint") val checkpointIdHash: String) : Any()
