/*
 * Rows of the routes list, each showing the vehicle type name followed by the route name.
 */
package ru.lorririx.volga.ui.blind.routeslist

import android.widget.TextView
import ru.lorririx.volga.model.Vehicle

class RoutesAdapter : TextAdapter<Vehicle>() {

    override fun bind(view: TextView, item: Vehicle) {
        view.text = "${vehicleTypeName(view.context, item.type)} ${item.name}"
    }
}
