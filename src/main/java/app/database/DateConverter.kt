/*
 * Room type converters that store a Date as epoch milliseconds and read it back, passing null
 * through both ways.
 */
package app.database

import androidx.room.TypeConverter
import java.util.Date

class DateConverter {

    @TypeConverter
    fun dateToMillis(date: Date?): Long? {
        return date?.time
    }

    @TypeConverter
    fun millisToDate(millisSinceEpoch: Long?): Date? {
        return millisSinceEpoch?.let { Date(it) }
    }
}
