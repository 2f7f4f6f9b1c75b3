/*
 * Gson-mapped JSON shape of a team; each property takes its snake_case key from SerializedName,
 * and only the hash and name are non-null.
 */
package app.challenges

import com.google.gson.annotations.SerializedName

data class RetrofitTeam(
    @SerializedName("hash_id")
    val idHash: String,
    @SerializedName("name")
    val name: String,
    @SerializedName("logo")
    val logoUrl: String?,
    @SerializedName("description")
    val description: String?,
    @SerializedName("about_url")
    val infoLink: String?,
    @SerializedName("member_count")
    val memberCount: Int?,
)
