/*
 * Exposes integer range, progression and coercion extensions as members of a companion object.
 * Each one forwards its receiver and its arguments unchanged to the matching RangesBase function,
 * so its results follow RangesBase. @JvmStatic lets Java call them as static methods on IntRanges.
 */
package app.util.ranges

import random.Random

/**
 * Static range helpers that delegate to [RangesBase].
 */
class IntRanges : RangesBase() {

	companion object {
		@JvmStatic
		fun Int.coerceAtLeast(minimumValue: Int): Int {
			return RangesBase.coerceAtLeast(this, minimumValue)
		}

		@JvmStatic
		fun Long.coerceAtLeast(minimumValue: Long): Long {
			return RangesBase.coerceAtLeast(this, minimumValue)
		}

		@JvmStatic
		fun Int.coerceAtMost(maximumValue: Int): Int {
			return RangesBase.coerceAtMost(this, maximumValue)
		}

		@JvmStatic
		fun Long.coerceAtMost(maximumValue: Long): Long {
			return RangesBase.coerceAtMost(this, maximumValue)
		}

		/**
		 * The receiver goes first, followed by the minimum and the maximum, in the same order that
		 * RangesBase.coerceIn takes them.
		 */
		@JvmStatic
		fun Int.coerceIn(minimumValue: Int, maximumValue: Int): Int {
			return RangesBase.coerceIn(this, minimumValue, maximumValue)
		}

		@JvmStatic
		infix fun Int.downTo(to: Int): IntProgression {
			return RangesBase.downTo(this, to)
		}

		@JvmStatic
		fun IntRange.random(random: Random): Int {
			return RangesBase.random(this, random)
		}

		@JvmStatic
		infix fun IntProgression.step(step: Int): IntProgression {
			return RangesBase.step(this, step)
		}

		@JvmStatic
		fun Int.rangeTo(endInclusive: Int): IntRange {
			return RangesBase.rangeTo(this, endInclusive)
		}
	}
}
