package utils

import android.content.Context
import android.text.format.DateFormat
import java.util.Calendar
import java.util.Date

object DateUtils {

    // The start of the current day.
    fun today(): Date = Calendar.getInstance().apply {
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }.time
}

// The date in the device's long date format, e.g. "5 марта 2024 г.".
fun formatDate(date: Date, context: Context): String = DateFormat.getLongDateFormat(context).format(date)
