package api.signing

/**
 * One page of results, with the links to the pages before and after it (PagedResponse in the API).
 */
class AchievementsPage<T>(
    val previous: String?,
    val next: String?,
    val results: List<T>
) {
    val items get() = results
    val challenges get() = results
    val nextCursor get() = next
}
