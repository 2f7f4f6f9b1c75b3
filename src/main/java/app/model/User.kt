package app.model

/**
 * The backend's user of this install.
 */
data class User(
    val id: String,
    val email: String,
    val firstName: String,
    val lastName: String,
    val tosAgreed: Boolean,
    val isActive: Boolean
)
