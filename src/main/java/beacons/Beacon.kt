package beacons

import ru.lorririx.volga.model.Vehicle
import ru.lorririx.volga.services.BeaconService

/**
 * A seen beacon with the vehicle it was resolved to; without a vehicle it is empty.
 */
data class Beacon(
    val beaconId: BeaconService.BeaconId,
    val vehicle: Vehicle? = null,
    val address: String? = null
) {
    fun isEmpty(): Boolean = vehicle == null
}
