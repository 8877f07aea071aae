/*
 * Vehicle tabs sized to their text, showing the route name; the selected vehicle is shown
 * activated.
 */
package ru.lorririx.volga.ui.blind.schedule

import android.widget.TextView
import ru.lorririx.volga.model.Vehicle
import ru.lorririx.volga.ui.blind.routeslist.TextAdapter

class VehicleAdapter : TextAdapter<Vehicle>(wrapWidth = true) {

    override fun bind(view: TextView, item: Vehicle) {
        view.text = item.name
        view.isActivated = item.isSelected
    }
}
