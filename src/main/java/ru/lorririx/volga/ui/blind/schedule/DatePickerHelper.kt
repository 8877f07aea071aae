package ru.lorririx.volga.ui.blind.schedule

import android.app.DatePickerDialog
import android.content.Context
import java.util.Calendar

object DatePickerHelper {

    // Opens a date picker at timeMillis; callback gets the start of the picked day in millis.
    fun show(context: Context, timeMillis: Long, callback: (Long) -> Unit) {
        val calendar = Calendar.getInstance().apply { timeInMillis = timeMillis }
        DatePickerDialog(context, { _, year, month, day ->
            calendar.set(year, month, day, 0, 0, 0)
            calendar.set(Calendar.MILLISECOND, 0)
            callback(calendar.timeInMillis)
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show()
    }
}
