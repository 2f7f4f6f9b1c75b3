package app.account

import com.google.gson.annotations.SerializedName

/**
 * A token as the API sends and takes it in a body: {"token": "..."}.
 */
data class JwtToken(@SerializedName("token") val token: String)
