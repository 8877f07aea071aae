package app.data

import beacons.Beacon
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import ru.lorririx.volga.api.ClientApi
import ru.lorririx.volga.model.BeaconUuid
import ru.lorririx.volga.model.Vehicle
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class BeaconRepository @Inject constructor(private val clientApi: ClientApi) {

  /** The last saved vehicle beacons, replayed to each new observer. */
  private val vehicleBeacons = BehaviorSubject.createDefault<List<Beacon>>(emptyList())

  fun getBeacons(): Observable<List<BeaconUuid>> = clientApi.getBeacons()

  /** The beacon's charge is not known here, so it is left out of the query. */
  fun getVehicle(uuid: String, major: Int, minor: Int, address: String): Observable<Vehicle> =
    clientApi.getVehicleByBeacon(uuid, major.toString(), minor.toString(), null)

  fun saveBeacons(beacons: List<Beacon>) = vehicleBeacons.onNext(beacons)

  fun getVehicleBeacons(): Observable<List<Beacon>> = vehicleBeacons
}
