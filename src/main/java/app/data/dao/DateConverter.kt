/*
 * Room converter that stores dates as UTC text in the yyyy-MM-dd'T'HH:mm:ss'Z' pattern, with the Z
 * written as a literal.
 */
package app.data.dao

import androidx.room.TypeConverter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class DateConverter {

    private val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault()).apply {
        timeZone = TimeZone.getTimeZone("UTC")
    }

    @TypeConverter
    fun toDate(date: String) =
        try {
            dateFormat.parse(date)
        } catch (t: Throwable) {
            t.printStackTrace()
            // Text that fails to parse becomes the current time instead of failing the read.
            Date()
        }

    @TypeConverter
    fun fromDate(date: Date): String {
        return dateFormat.format(date)
    }
}
