/*
 * Keeps one StationSchedule in LiveData and rebuilds it as each load finishes. loadVehicles first
 * shows the station, then its routes as vehicles with the first one selected. loadSelected then
 * fetches the station's schedules for the current date and keeps the selected route's times.
 * Changing the date or the vehicle reruns loadSelected.
 */
package ru.lorririx.volga.ui.blind.schedule

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.interactors.MapDataInteractor
import base.BasePresenter
import ru.lorririx.volga.model.Station
import ru.lorririx.volga.model.Vehicle
import ru.lorririx.volga.ui.blind.routeslist.toVehicle
import utils.DateUtils
import java.util.Date
import javax.inject.Inject

/**
 * The vehicles (routes) calling at a station and the departures of the selected one on the
 * selected date.
 */
class ScheduleViewModel @Inject constructor(private val interactor: MapDataInteractor) : BasePresenter() {

    private val schedule = MutableLiveData<StationSchedule?>()
    /**
     * The departure date starts at today and stays the same across vehicle changes.
     */
    private var date = DateUtils.today()

    fun scheduleLD(): LiveData<StationSchedule?> = schedule

    fun loadVehicles(station: Station) {
        // Vehicles and departures are null at first, so the station shows while both load.
        schedule.value = StationSchedule(station, null, null)
        interactor.getStationRoutes(station.id)
            .subscribeSafely({ routes ->
                val vehicles = routes.map { it.toVehicle() }
                // isSelected is a body property, so it can be set on the list item in place. With
                // no routes nothing is selected, and loadSelected then sets empty departures.
                vehicles.firstOrNull()?.isSelected = true
                schedule.value = StationSchedule(station, vehicles, null)
                loadSelected()
            }, showErrors = true)
    }

    fun loadDepartures(date: Date) {
        this.date = date
        loadSelected()
    }

    fun loadVehicleDepartures(vehicle: Vehicle) {
        // Compares with equals, which ignores isSelected, so a passed copy with a different
        // selection state still matches its list item.
        schedule.value?.vehicles?.forEach { it.isSelected = it == vehicle }
        loadSelected()
    }

    private fun loadSelected() {
        // Does nothing until loadVehicles has set a schedule.
        val current = schedule.value ?: return
        val vehicle = current.vehicles?.firstOrNull { it.isSelected }
        if (vehicle == null) {
            schedule.value = current.copy(departures = Departures(listOf()))
            return
        }
        // Null departures tell the screen the departures are loading.
        schedule.value = current.copy(departures = null)
        interactor.getSchedules(current.station.id, date)
            .subscribeSafely({ schedules ->
                val times = schedules.filter { it.routeId == vehicle.routeId }.flatMap { it.times }
                schedule.value = current.copy(departures = Departures.of(times))
            }, showErrors = true)
    }
}
