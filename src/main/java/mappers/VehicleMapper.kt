package mappers

import javax.inject.Inject
import ru.lorririx.volga.model.Vehicle
import ru.lorririx.volga.model.VehiclePoint

class VehicleMapper @Inject constructor() {

    // A vehicle seen before moves from where it is drawn to its new position in STEPS steps; a new
    // one is drawn at its position at once.
    fun getPoint(vehicle: Vehicle, last: VehiclePoint?): VehiclePoint =
        if (last == null) VehiclePoint(vehicle.lat, vehicle.lng, vehicle.lat, vehicle.lng, 0)
        else VehiclePoint(last.lat, last.lng, vehicle.lat, vehicle.lng, STEPS)

    // The vehicle as drawn: at the point's current position.
    fun toState(vehicle: Vehicle, point: VehiclePoint): Vehicle =
        vehicle.copy(lat = point.lat, lng = point.lng).also { it.isSelected = vehicle.isSelected }

    companion object {
        private const val STEPS = 10
    }
}
