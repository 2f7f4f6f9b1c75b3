/*
 * Wire coordinates as Gson reads them, declared longitude first.
 */
package app.challenges

import com.google.gson.annotations.SerializedName

data class RetrofitLocation(@SerializedName("longitude") val longitude: Double,
                            @SerializedName("latitude") val latitude: Double)
