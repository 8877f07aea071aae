/*
 * Loads the routes once into allRoutes and derives the shown list from them. Afterwards, a type
 * change or a name query only reruns showRoutes, without loading again. vehicleTypes carries both
 * the type list and the selected type, and its second value is the filter showRoutes applies.
 */
package ru.lorririx.volga.ui.blind.routeslist

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.interactors.MapDataInteractor
import app.screen.Screen
import base.BasePresenter
import ru.lorririx.volga.model.Route
import ru.lorririx.volga.model.Vehicle
import javax.inject.Inject

/**
 * All routes, shown by vehicle type and filtered by name; a tapped route opens the blind route
 * screen over the listed routes.
 */
class RoutesListViewModel @Inject constructor(private val interactor: MapDataInteractor) : BasePresenter() {

    private val vehicleTypes = MutableLiveData<Pair<List<Int>, Int>>()
    private val routes = MutableLiveData<List<Vehicle>>()

    private var allRoutes = listOf<Vehicle>()
    private var query = ""

    fun vehicleTypesLD(): LiveData<Pair<List<Int>, Int>> = vehicleTypes
    fun routesLD(): LiveData<List<Vehicle>> = routes

    fun loadVehicleTypes() {
        showProgress()
        interactor.getRoutes()
            .doFinally { hideProgress() }
            .subscribeSafely({ list ->
                allRoutes = list.map { it.toVehicle() }
                val types = allRoutes.map { it.type }.distinct().sorted()
                // The first type is selected. For example, routes of types 3, 0, 3 give tabs [0,
                // 3] with 0 selected; with no routes the selection falls back to 0 and the shown
                // list is empty.
                vehicleTypes.value = types to (types.firstOrNull() ?: 0)
                showRoutes()
            }, showErrors = true)
    }

    fun loadRoutesByType(type: Int) {
        // Keeps the known type list and changes only the selection. Before any load the list is
        // empty, but the given type still filters the list.
        vehicleTypes.value = (vehicleTypes.value?.first ?: listOf()) to type
        showRoutes()
    }

    fun filterRoutes(query: String) {
        this.query = query
        showRoutes()
    }

    fun loadSchedule(vehicle: Vehicle) {
        val list = routes.value.orEmpty()
        // The ids and the index come from the same filtered list, so the index matches. A vehicle
        // missing from that list gives -1.
        navigate(Screen.BlindRouteScreen(list.map { it.routeId }, list.indexOf(vehicle)))
    }

    private fun showRoutes() {
        val type = vehicleTypes.value?.second
        // A route must match both the selected type and the name, case-insensitively. An empty
        // query matches every name.
        routes.value = allRoutes.filter { it.type == type && it.name.contains(query, ignoreCase = true) }
    }
}

// A route shown as a list item of the blind screens.
fun Route.toVehicle() = Vehicle(id = id.toString(), name = name, type = type, routeId = id)
