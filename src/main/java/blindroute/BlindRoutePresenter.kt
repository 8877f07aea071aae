/*
 * Loads the routes named by id for the blind route screen, marks one as selected and publishes the
 * vehicle on that route nearest to the user. The path is start, then select, then findVehicle,
 * then nearest. The routes list itself records which route is selected, and findVehicle reads it
 * back from there. The direction field is cleared when the user picks another route and reversed
 * by the swap. Nothing is looked up until start has stored the permission service, and a vehicle
 * is only fetched once location permission is granted.
 */
package blindroute

import android.annotation.SuppressLint
import android.content.Context
import android.location.LocationManager
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.interactors.MapDataInteractor
import base.BasePresenter
import io.reactivex.Observable
import permission.PermissionService
import routes.RouteItem
import ru.lorririx.volga.model.Vehicle
import javax.inject.Inject

/**
 * Routes of the blind route screen and the vehicle of the selected route nearest to the user,
 * in the chosen direction (from/to stations); the swap turns the direction round.
 */
class BlindRoutePresenter @Inject constructor(
    private val interactor: MapDataInteractor,
    private val context: Context
) : BasePresenter() {

    /**
     * Set only when nearest finds a candidate, so a lookup with no match leaves the previous
     * vehicle shown.
     */
    private val vehicle = MutableLiveData<Vehicle>()
    private val routes = MutableLiveData<List<RouteItem>>()
    private val selectedIndex = MutableLiveData<Int>()

    /**
     * Stays null until start runs, and findVehicle returns early while it is null.
     */
    private var service: PermissionService? = null
    // From and to station of the wanted direction; null takes any.
    private var direction: Pair<String?, String?>? = null

    fun vehicleData(): LiveData<Vehicle> = vehicle
    fun routesData(): LiveData<List<RouteItem>> = routes
    fun selectedIndexData(): LiveData<Int> = selectedIndex

    /**
     * concatMap keeps the routes in the order of routeIds, and toList emits only after every route
     * has loaded, so one failing route means no list is published at all.
     */
    fun start(service: PermissionService, routeIds: List<Long>, selectedIndex: Int) {
        this.service = service
        showProgress()
        Observable.fromIterable(routeIds)
            .concatMap { interactor.getRoute(it) }
            .toList()
            .doFinally { hideProgress() }
            .subscribeSafely({ list ->
                routes.value = list.map { RouteItem(it.id, it.name, it.type, false) }
                // An index outside the loaded list leaves every route unselected and looks up no
                // vehicle; for example, index 3 with three routes does nothing.
                select(selectedIndex)
            }, showErrors = true)
    }

    fun onRouteSelected(route: RouteItem) {
        // Cleared so that the new route is not filtered by stations taken from the previous
        // route's vehicle.
        direction = null
        // A route that is not in the list gives -1, which select ignores.
        select(routes.value.orEmpty().indexOfFirst { it.id == route.id })
    }

    fun onSwapClicked() {
        // Before any vehicle is shown there is no direction to turn round, so the tap does
        // nothing.
        val shown = vehicle.value ?: return
        // A shown vehicle running from A to B makes the wanted direction (B, A), and nearest then
        // keeps only vehicles running from B to A.
        direction = shown.toStation to shown.fromStation
        findVehicle()
    }

    private fun select(index: Int) {
        val list = routes.value.orEmpty()
        if (index !in list.indices) return
        // Rebuilds the list so that exactly one item is selected, which is the flag findVehicle
        // reads.
        routes.value = list.mapIndexed { i, item -> item.copy(isSelected = i == index) }
        selectedIndex.value = index
        findVehicle()
    }

    private fun findVehicle() {
        // Takes the route from the isSelected flag, so the route must have been marked by select
        // first.
        val route = routes.value?.firstOrNull { it.isSelected } ?: return
        val service = service ?: return
        // filter turns a denied permission into an empty result, so no vehicles are requested in
        // that case.
        service.requestPermissions(*PermissionService.locationPermissions)
            .filter { it }
            .flatMapObservable { interactor.getRouteVehicles(route.id) }
            .subscribeSafely({ vehicles -> nearest(vehicles)?.let { vehicle.value = it } }, showErrors = true)
    }

    // The vehicle of the wanted direction closest to the last known location (any, without a fix).
    @SuppressLint("MissingPermission")
    private fun nearest(vehicles: List<Vehicle>): Vehicle? {
        // Read when the vehicles arrive, so a swap or a route change made while the request was
        // running already applies.
        val wanted = direction
        // Pair equality compares both stations, so a null station inside the wanted pair matches
        // only a vehicle whose station is also null.
        val candidates = vehicles.filter { wanted == null || (it.fromStation to it.toStation) == wanted }
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Uses the newest fix among the enabled providers, compared by fix time.
        val location = manager.getProviders(true).mapNotNull { manager.getLastKnownLocation(it) }
            .maxByOrNull { it.time } ?: return candidates.firstOrNull()
        // Only an ordering is needed, so the squared difference in degrees stands in for distance
        // and no square root is taken. A longitude degree counts the same as a latitude degree
        // here.
        return candidates.minByOrNull {
            val dLat = it.lat - location.latitude
            val dLng = it.lng - location.longitude
            // For example, dLat 0.01 and dLng 0.02 give 0.0001 + 0.0004 = 0.0005.
            dLat * dLat + dLng * dLng
        }
    }
}
