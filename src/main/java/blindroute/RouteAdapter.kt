/*
 * Shows each route as one text row giving its vehicle type and its name, with the selected route
 * drawn activated; a tapped row is passed to the route listener.
 */
package blindroute

import android.widget.TextView
import routes.RouteItem
import ru.lorririx.volga.ui.blind.routeslist.TextAdapter
import ru.lorririx.volga.ui.blind.routeslist.vehicleTypeName

class RouteAdapter : TextAdapter<RouteItem>() {

    // The property's own setter has this JVM name, hence another one here.
    @JvmName("setRouteItems")
    fun setItems(items: List<RouteItem>) {
        this.items = items
    }

    fun setOnRouteSelectListener(listener: (RouteItem) -> Unit) {
        // Replaces any earlier listener, so only one listener receives taps.
        onItemClick = listener
    }

    override fun bind(view: TextView, item: RouteItem) {
        view.text = "${vehicleTypeName(view.context, item.type)} ${item.name}"
        // The activated state lets the row's background tell the selected route apart from the
        // rest.
        view.isActivated = item.isSelected
    }
}
