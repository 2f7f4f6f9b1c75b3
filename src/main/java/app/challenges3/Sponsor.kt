package app.challenges3

/**
 * Спонсор конкурса
 */
data class Sponsor(
    /**
     * URL адрес изображения спонсора
     */
    val adImageUrl: String,
    /**
     * URL адрес сайта спонсора
     */
    val linkUrl: String?,
)
