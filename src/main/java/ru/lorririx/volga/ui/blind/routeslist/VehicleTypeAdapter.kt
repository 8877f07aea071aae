/*
 * Type tabs sized to their text; the tab equal to selectedType is shown activated.
 */
package ru.lorririx.volga.ui.blind.routeslist

import android.widget.TextView

class VehicleTypeAdapter : TextAdapter<Int>(wrapWidth = true) {

    var selectedType: Int? = null

    override fun bind(view: TextView, item: Int) {
        view.text = vehicleTypeName(view.context, item)
        view.isActivated = item == selectedType
    }
}
