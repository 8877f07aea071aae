/*
 * Departure rows shown in the device's time format. The nearest departure gets a suffix and is
 * shown activated.
 */
package ru.lorririx.volga.ui.blind.schedule

import android.text.format.DateFormat
import android.widget.TextView
import ru.datapax.mosobl.R
import ru.lorririx.volga.ui.blind.routeslist.TextAdapter

class DepartureAdapter : TextAdapter<Departures.Item>() {

    override fun bind(view: TextView, item: Departures.Item) {
        val time = DateFormat.getTimeFormat(view.context).format(item.time)
        view.text = if (item.isNearest) "$time — ${view.context.getString(R.string.blind_nearest)}" else time
        view.isActivated = item.isNearest
    }
}
