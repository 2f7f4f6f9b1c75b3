package app.dates

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Locale

object DateFormats {
    /** Short weekday name ("Mon") under each day of the week chart, in the device's language. */
    fun dayLabelFormat(): DateFormat = SimpleDateFormat("EEE", Locale.getDefault())
}
