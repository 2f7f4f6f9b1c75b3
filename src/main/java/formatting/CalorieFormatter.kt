package formatting

import android.content.Context
import java.text.NumberFormat

/** Kilocalories as a whole number with grouping, e.g. "1,250 kcal". */
object CalorieFormatter {
    @JvmStatic
    fun format(context: Context?, calories: Int) = FormattedValue(NumberFormat.getIntegerInstance().format(calories), "kcal")
}
