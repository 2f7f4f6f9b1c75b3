/*
 * Formats Stat values through getFormattedValue under the en-US locale, which groups thousands
 * with commas. It checks distance in both unit systems, plus calories, durations and step counts.
 */
package formatting

import com.melvetor.stepsapp.account.LocalUserStore
import com.melvetor.stepsapp.model.Stat
import com.melvetor.stepsapp.model.Stat.StatType
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "en-rUS")
class StatFormattingTest {
    private val context = RuntimeEnvironment.getApplication()

    private fun text(type: StatType, value: Double, monthlySum: Boolean = false) =
        Stat(type, value, monthlySum).getFormattedValue(context).toText()

    @Test
    fun distanceFollowsTheUsersUnits() {
        assertEquals("3.20 km", text(StatType.distance, 3200.0))
        LocalUserStore.save(context, LocalUserStore.get(context).apply { metric = false })
        // With metric off, the same 3200 m is 3200 / 1609.344 ≈ 1.988 miles, which shows as "1.99
        // mi".
        assertEquals("1.99 mi", text(StatType.distance, 3200.0))
    }

    @Test
    fun caloriesDurationAndSteps() {
        assertEquals("1,250 kcal", text(StatType.calories, 1250.0))
        // Durations are in seconds: 2700 s is "45 min" and 3900 s is "1:05 h". A monthly sum of
        // 151200 s shows whole hours, "42 h".
        assertEquals("45 min", text(StatType.duration, 45 * 60.0))
        assertEquals("1:05 h", text(StatType.duration, 65 * 60.0))
        assertEquals("42 h", text(StatType.duration, 42 * 3600.0, monthlySum = true))
        assertEquals("8,345", text(StatType.stepCount, 8345.0))
    }
}
