/*
 * Holds the current vehicle id and ride list in memory for the lifetime of the singleton. The Rx
 * methods defer, so state is read or changed on subscription. setAllCurrentStations and
 * setAllEndStations mutate the cached Ride objects in place, so anyone holding those objects sees
 * the change.
 */
package app.data

import io.reactivex.Completable
import io.reactivex.Single
import app.common.NullableValue
import ru.lorririx.volga.model.Ride
import ru.lorririx.volga.model.Station
import java.util.concurrent.CopyOnWriteArrayList
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class RideCache @Inject constructor() {

  private var vehicleId: String? = null
  private val ridesCache = CopyOnWriteArrayList<Ride>()

  fun clearCache() {
    ridesCache.clear()
    vehicleId = null
  }

  fun observeVehicleId(): Single<NullableValue<String>> =
    Single.defer { Single.just(NullableValue(vehicleId)) }

  fun saveVehicleId(vehicleId: String): Completable =
    Completable.defer {
      this.vehicleId = vehicleId
      Completable.complete()
    }

  fun replaceRides(rides: List<Ride>): Completable =
    Completable.defer {
      this.ridesCache.run {
        clear()
        addAll(rides)
      }
      Completable.complete()
    }

  fun setAllCurrentStations(currentStation: Station?): Completable =
    Completable.defer {
      // A CopyOnWriteArrayList iterator walks a snapshot, so rides added during the loop keep
      // their old station.
      val rides = ridesCache.iterator()
      while (rides.hasNext()) rides.next().currentStation = currentStation
      Completable.complete()
    }

  fun setAllEndStations(endStation: Station?) =
    Completable.defer {
      val rides = ridesCache.iterator()
      while (rides.hasNext()) rides.next().endStation = endStation
      Completable.complete()
    }

  /**
   * Single cannot emit null in RxJava 2, so an empty cache is wrapped as NullableValue(null).
   */
  fun findFirstRide(): Single<NullableValue<Ride>> =
    Single.defer {
      Single.just(NullableValue(ridesCache.firstOrNull()))
    }

  fun getRidesList(): Single<List<Ride>> =
    Single.defer {
      // toList copies the list so callers cannot change the cache. The Ride objects themselves are
      // still shared.
      Single.just(ridesCache.toList())
    }
}
