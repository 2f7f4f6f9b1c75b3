/*
 * Holds the JSON form of a user account: Gson maps the snake_case keys onto these camelCase
 * properties, and every property is declared non-null, with no defaults.
 */
package app.account

import com.google.gson.annotations.SerializedName

data class RetrofitUser(
        @SerializedName("id")
        val id: String,
        @SerializedName("email")
        val email: String,
        @SerializedName("first_name")
        val firstName: String,
        @SerializedName("last_name")
        val lastName: String,
        @SerializedName("tos_agreed")
        val tosAgreed: Boolean,
        @SerializedName("is_active")
        val isActive: Boolean
)
