package ru.lorririx.volga.ui.maps.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import ru.lorririx.volga.model.Vehicle
import ru.lorririx.volga.ui.blind.routeslist.vehicleTypeName

// The title of a route: its vehicle type and name, e.g. "Автобус 5".
class MapRouteTitleView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {

    fun setData(vehicle: Vehicle) {
        text = "${vehicleTypeName(context, vehicle.type)} ${vehicle.name}"
    }
}
