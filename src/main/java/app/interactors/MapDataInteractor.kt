/*
 * Exposes stations, routes, schedules, arrivals and vehicles from the repository on the io
 * scheduler, and keeps a stored map of per-vehicle points between calls. getVehicles maps each
 * fetched vehicle against its last stored point and saves the new points. getVehiclePoints then
 * advances those stored points one step per subscription, and resetVehicleStates clears them. Both
 * read and overwrite the same stored map, so stepping between fetches changes what the next
 * getVehicles treats as each vehicle's last point.
 */
package app.interactors

import app.data.MapDataRepository
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import java.util.Date
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import mappers.VehicleMapper
import ru.lorririx.volga.model.MapAreaCords
import ru.lorririx.volga.model.Vehicle
import ru.lorririx.volga.model.VehiclePoint

class MapDataInteractor @Inject constructor(private val repository: MapDataRepository, private val vehicleMapper: VehicleMapper) {

    fun getStations(cords: MapAreaCords) =
        repository.fetchStations(cords).subscribeOn(Schedulers.io())

    // Builds vehicle states, carrying over each vehicle's previously stored point
    private fun mapVehicles(vehicles: List<Vehicle>) = Observable.defer {
        // This is read inside defer, so each subscription sees the points saved by the latest
        // fetch or step rather than those present when the Observable was built.
        val lastPoints = repository.getVehiclePoints()
        val newPoints =mutableMapOf<String, VehiclePoint>()
        val vehicleStates = vehicles.map {
            // A vehicle with no stored point gets null here, and vehicleMapper.getPoint receives
            // that null as is.
            val lastPoint = lastPoints[it.id]
            val newPoint = vehicleMapper.getPoint(it, lastPoint)
            newPoints[it.id] = newPoint
            vehicleMapper.toState(it, newPoint)
        }
        // Only points for vehicles in this fetch are passed to be saved, keyed by vehicle id.
        repository.saveVehiclePoints(newPoints)
        Observable.just(vehicleStates)
    }

    /**
     * Because of flatMap, every list emitted by fetchVehicles runs mapVehicles afresh against
     * whatever points are stored at that moment.
     */
    fun getVehicles(cords: MapAreaCords) =
        repository.fetchVehicles(cords).flatMap { vehicles -> mapVehicles(vehicles) }.subscribeOn(Schedulers.io())

    fun getRoute(routeId: Long) =
        repository.getRoute(routeId)
            .subscribeOn(Schedulers.io())

    fun getRouteArrivals(routeId: Long) =
        repository.getRouteArrivals(routeId)
            .subscribeOn(Schedulers.io())

    fun getRoutePath(routeId: Long) =
        repository.getRoutePath(routeId)
            .subscribeOn(Schedulers.io())

    fun getRoutes() =
        repository.getRoutes()
            .subscribeOn(Schedulers.io())

    fun getStationRoutes(stationId: Long) =
        repository.getRoutes(stationId)
            .subscribeOn(Schedulers.io())

    fun getSchedules(routeId: Long, date: Date) =
        repository.getSchedules(routeId, date)
            .subscribeOn(Schedulers.io())

    fun getStationArrivals(stationId: Long) =
        repository.getStationArrivals(stationId)
            .subscribeOn(Schedulers.io())

    fun getVehicle(vehicleId: String) =
        repository.getVehicle(vehicleId)
            .subscribeOn(Schedulers.io())

    fun getVehicleArrivals(vehicleId: String) =
        repository.getVehicleArrivals(vehicleId)
            .subscribeOn(Schedulers.io())

    /**
     * This uses the routeId overload of fetchVehicles, so these vehicles skip mapVehicles and no
     * points are stored for them.
     */
    fun getRouteVehicles(routeId: Long) =
        repository.fetchVehicles(routeId)
            .subscribeOn(Schedulers.io())

    // Advances every stored vehicle point by one step and stores the result
    fun getVehiclePoints() = Single.defer {
        val oldStates = repository.getVehiclePoints()
        // performStep is applied once per stored entry, so each subscription moves every point one
        // step; an empty stored map yields an empty result.
        val states = oldStates.map { it.key to it.value.performStep() }.toMap()
        repository.saveVehiclePoints(states)
        Single.just(states.toMap())
    }.delay(200, TimeUnit.MILLISECONDS)
        .subscribeOn(Schedulers.io())

    /**
     * There is no subscribeOn here, so the save runs on whichever thread subscribes.
     */
    fun resetVehicleStates() = Completable.defer {
        repository.saveVehiclePoints(emptyMap())
        Completable.complete()
    }
}
