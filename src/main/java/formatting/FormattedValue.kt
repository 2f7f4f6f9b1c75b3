package formatting

/** A formatted number and its unit, e.g. "3.25" and "km"; the unit is empty for plain counts. */
data class FormattedValue(@JvmField val value: String, @JvmField val unit: String) {
    fun toText(): String = if (unit.isEmpty()) value else "$value $unit"
}
