/*
 * Gson shape of a paged response: optional previous and next links plus that page's results.
 */
package app.api

import com.google.gson.annotations.SerializedName

open class PagedResponse<T>(
    @SerializedName("previous") val previous: String?,
    @SerializedName("next") val next: String?,
    @SerializedName("results") val results: List<T>
)
