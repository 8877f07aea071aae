package beacons

import ru.lorririx.volga.model.Vehicle
import ru.lorririx.volga.services.BeaconService

class BeaconMerger {

    // A beacon already in the cache keeps its vehicle and takes the address it was heard from now;
    // an unknown one gives null.
    fun merge(cached: Beacon?, vehicleBeacon: BeaconService.VehicleBeacon): Beacon? =
        cached?.copy(address = vehicleBeacon.address)

    fun fromVehicle(vehicle: Vehicle, vehicleBeacon: BeaconService.VehicleBeacon): Beacon =
        Beacon(vehicleBeacon.beaconId, vehicle, vehicleBeacon.address)
}
