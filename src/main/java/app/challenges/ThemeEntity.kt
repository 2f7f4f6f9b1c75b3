/*
 * Wire theme values, read by Gson from strings 0, 1 and 2.
 */
package app.challenges

import com.google.gson.annotations.SerializedName

enum class ThemeEntity {
    @SerializedName("0")
    NONE,
    @SerializedName("1")
    DARK,
    @SerializedName("2")
    LIGHT
}
