/*
 * getVehicles only fetches from the API. Results reach observeVehicles subscribers only after a
 * caller passes them to publishVehicles.
 */
package app.data

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import ru.lorririx.volga.api.NIOKRApi
import ru.lorririx.volga.model.Vehicle
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class VehicleRepository @Inject constructor(private val api: NIOKRApi) {

  /**
   * New subscribers get the latest published list at once. Before the first publish they get
   * nothing.
   */
  private val vehicles = BehaviorSubject.create<List<Vehicle>>()

  fun observeVehicles(): Observable<List<Vehicle>> = vehicles

  fun getVehicles(latitude: Double, longitude: Double): Observable<List<Vehicle>> =
    api.getVehicles(latitude, longitude)

  fun publishVehicles(vehicles: List<Vehicle>) {
    this.vehicles.onNext(vehicles)
  }
}
