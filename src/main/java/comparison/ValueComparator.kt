package comparison

/**
 * Compares two nullable values by their natural order; null sorts first.
 */
object ValueComparator {
    fun <T : Comparable<*>> compare(a: T?, b: T?): Int = compareValues(a, b)
}
