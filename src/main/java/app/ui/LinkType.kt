/*
 * Gives each link type a lower-case name and a content key; LINK and DEEPLINK share the key url.
 */
package app.ui

import java.util.Locale

enum class LinkType {
    BLOG,
    LINK,
    DEEPLINK;

    fun getName(): String = when (this) {
        BLOG -> "blog"
        LINK -> "link"
        DEEPLINK -> "deeplink"
    }.lowercase(Locale.ROOT)

    val content: String
        get() = when (this) {
            BLOG -> "article"
            LINK -> "url"
            DEEPLINK -> "url"
        }.lowercase(Locale.ROOT)
}
