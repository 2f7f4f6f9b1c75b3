/*
 * Wire participation types, read by Gson from strings 1 and 3.
 */
package app.challenges

import com.google.gson.annotations.SerializedName

enum class TeamType {
    @SerializedName("1")
    PERSONAL,
    @SerializedName("3")
    TEAM
}
