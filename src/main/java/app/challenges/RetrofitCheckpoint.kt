/*
 * Wire form of a checkpoint as Gson reads it. The JSON keys hash_id and image map to idHash and
 * imageUrl.
 */
package app.challenges

import com.google.gson.annotations.SerializedName
import java.util.Date

/**
 * checkedIn, imageUrl and infoLink are declared nullable; the other fields are not.
 */
data class RetrofitCheckpoint(@SerializedName("hash_id") val idHash: String,
                              @SerializedName("checked_in") val checkedIn: Date?,
                              @SerializedName("location") val location: RetrofitLocation,
                              @SerializedName("description") val description: String,
                              @SerializedName("image") val imageUrl: String?,
                              @SerializedName("info_link") val infoLink: String?,
                              @SerializedName("sort") val sort: Int)
