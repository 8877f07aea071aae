package ru.lorririx.volga.services

class BeaconService {

    // An iBeacon's identity.
    data class BeaconId(val uuid: String, val major: Int, val minor: Int)

    // A beacon seen on a vehicle, with the Bluetooth address it was heard from.
    data class VehicleBeacon(val beaconId: BeaconId, val address: String)
}
