/*
 * Passes map queries (stations, vehicles, routes, schedules, arrivals) through to ClientApi, with
 * two fixed query values in its companion. Area queries take a MapAreaCords and send its edges as
 * left lng, top lat, right lng, bottom lat. The only local state is the vehicle point map, which
 * callers save whole and read back whole.
 */
package app.data

import io.reactivex.Observable
import ru.lorririx.volga.api.ClientApi
import ru.lorririx.volga.model.Arrival
import ru.lorririx.volga.model.ArrivalRoute
import ru.lorririx.volga.model.MapAreaCords
import ru.lorririx.volga.model.PathPoint
import ru.lorririx.volga.model.Route
import ru.lorririx.volga.model.Schedule
import ru.lorririx.volga.model.Station
import ru.lorririx.volga.model.Vehicle
import ru.lorririx.volga.model.VehiclePoint
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import javax.inject.Inject
import javax.inject.Singleton

/** Map data from ClientApi; the animated vehicle points are kept in memory. */
@Singleton
class MapDataRepository @Inject constructor(private val clientApi: ClientApi) {

  /**
   * Volatile, so a map saved on one thread is seen by readers on another; it is swapped whole and
   * never changed in place here.
   */
  @Volatile
  private var vehiclePoints: Map<String, VehiclePoint> = emptyMap()

  /**
   * Empty until saveVehiclePoints is first called.
   */
  fun getVehiclePoints(): Map<String, VehiclePoint> = vehiclePoints

  /**
   * Replaces the previous map; points missing from the new map are gone.
   */
  fun saveVehiclePoints(points: Map<String, VehiclePoint>) {
    vehiclePoints = points
  }

  /**
   * The argument order is left lng, top lat, right lng, bottom lat, the same as in fetchVehicles.
   */
  fun fetchStations(cords: MapAreaCords): Observable<List<Station>> =
    clientApi.getStations(cords.leftLng, cords.topLat, cords.rightLng, cords.bottomLat)

  /**
   * Adds VEHICLES_PERIOD_SEC, 60, as the last argument.
   */
  fun fetchVehicles(cords: MapAreaCords): Observable<List<Vehicle>> =
    clientApi.getVehicles(cords.leftLng, cords.topLat, cords.rightLng, cords.bottomLat, VEHICLES_PERIOD_SEC)

  /**
   * By route there is no area and no period argument.
   */
  fun fetchVehicles(routeId: Long): Observable<List<Vehicle>> = clientApi.getVehiclesByRoute(routeId)

  fun getRoute(routeId: Long): Observable<Route> = clientApi.getRoute(routeId)

  fun getRouteArrivals(routeId: Long): Observable<List<ArrivalRoute>> = clientApi.getRouteArrivals(routeId)

  fun getRoutePath(routeId: Long): Observable<List<PathPoint>> = clientApi.getRoutePath(routeId)

  fun getRoutes(): Observable<List<Route>> = clientApi.getRoutes()

  fun getRoutes(stationId: Long): Observable<List<Route>> = clientApi.getRoutes(stationId)

  /** The schedules of the station [stationId] on the day of [date]. */
  fun getSchedules(stationId: Long, date: Date): Observable<List<Schedule>> =
    clientApi.getSchedules(stationId, SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date))

  /**
   * Sends NEAREST_VEHICLE_AMOUNT, 3, as the count argument.
   */
  fun getStationArrivals(stationId: Long): Observable<List<ArrivalRoute>> =
    clientApi.getStationArrivals(stationId, NEAREST_VEHICLE_AMOUNT)

  fun getVehicle(vehicleId: String): Observable<Vehicle> = clientApi.getVehicle(vehicleId)

  fun getVehicleArrivals(vehicleId: String): Observable<List<Arrival>> = clientApi.getVehicleArrivals(vehicleId)

  private companion object {
    /** Vehicles whose position is older than this many seconds are left out. */
    const val VEHICLES_PERIOD_SEC = 60
    // Passed to getStationArrivals only.
    const val NEAREST_VEHICLE_AMOUNT = 3
  }
}
