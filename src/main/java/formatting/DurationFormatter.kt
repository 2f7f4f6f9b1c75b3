package formatting

import android.content.Context
import java.text.NumberFormat

/**
 * Seconds as minutes below an hour ("45 min"), else hours and minutes ("1:05 h"). A monthly sum
 * is shown in whole hours ("42 h").
 */
object DurationFormatter {
    @JvmStatic
    fun format(context: Context?, seconds: Int, isMonthlySum: Boolean): FormattedValue {
        val minutes = seconds / 60
        return when {
            isMonthlySum -> FormattedValue(NumberFormat.getIntegerInstance().format(minutes / 60), "h")
            minutes < 60 -> FormattedValue(minutes.toString(), "min")
            else -> FormattedValue(String.format("%d:%02d", minutes / 60, minutes % 60), "h")
        }
    }
}
