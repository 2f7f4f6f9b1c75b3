package app.challenges

import com.google.gson.annotations.SerializedName

/**
 * A challenge's creator as the API sends it.
 */
data class RetrofitCreator(@SerializedName("name") val name: String)
