package app.util.ranges

import java.util.NoSuchElementException
import kotlin.collections.IntIterator

/**
 * An iterator over a progression of values of type `Int`.
 * @property step the number by which the value is incremented on each step.
 */
class IntProgressionIterator(first: Int, last: Int, private val step: Int) : IntIterator() {

	private val finalElement = last
	/**
	 * An empty progression starts with next at last, so the first nextInt call throws.
	 */
	private var hasNext: Boolean = if (step > 0) first <= last else first >= last
	private var next = if (hasNext) first else finalElement

	override fun hasNext(): Boolean = hasNext

	override fun nextInt(): Int {
		val value = next
		// Iteration ends only when next equals last exactly. For example, 1 to 5 with step 2
		// yields 1, 3, 5.
		if (value == finalElement) {
			if (!hasNext) throw NoSuchElementException()
			hasNext = false
		} else {
			next += step
		}
		return value
	}
}
