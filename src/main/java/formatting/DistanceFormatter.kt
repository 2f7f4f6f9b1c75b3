/*
 * Turns a distance in meters into the text and unit shown in the user's chosen system.
 */
package formatting

import android.content.Context
import com.melvetor.stepsapp.account.LocalUserStore
import java.text.NumberFormat

/** Meters in the user's units with two decimals: kilometers when metric, else miles. */
object DistanceFormatter {
    private const val METERS_PER_MILE = 1609.344

    @JvmStatic
    fun format(context: Context?, meters: Int): FormattedValue {
        // Without a context there is no stored user to read, so metric is used.
        val metric = context == null || LocalUserStore.get(context).metric
        val number = NumberFormat.getInstance().apply { minimumFractionDigits = 2; maximumFractionDigits = 2 }
        // Example: 5000 m gives "5.00 km", or 5000 / 1609.344 ≈ 3.107, shown as "3.11 mi".
        return if (metric) FormattedValue(number.format(meters / 1000.0), "km")
        else FormattedValue(number.format(meters / METERS_PER_MILE), "mi")
    }
}
