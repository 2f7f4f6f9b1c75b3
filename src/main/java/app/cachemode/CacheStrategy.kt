/*
 * Lists three caching modes, with HASH_MAP as the default.
 */
package app.cachemode

enum class CacheStrategy {
    SPARSE_ARRAY,
    HASH_MAP,
    NO_CACHE ;

    companion object {
        val DEFAULT = HASH_MAP
    }
}
