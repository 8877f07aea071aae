package ru.lorririx.volga.ui.blind.schedule

import ru.lorririx.volga.model.Station
import ru.lorririx.volga.model.Vehicle

// The station, its vehicles (routes) and the departures of the selected one; null departures: loading.
data class StationSchedule(val station: Station, val vehicles: List<Vehicle>?, val departures: Departures?)
