/*
 * Shapes of route data: a route with its stations, path points, a route's departure times at a
 * station, and arrivals.
 */
package ru.lorririx.volga.model

import java.util.Date

data class Route(
    val id: Long = 0,
    val name: String = "",
    val type: Int = 0,
    val stations: List<Station> = emptyList()
)

/**
 * A point of a drawn path; its stationId may be null.
 */
data class PathPoint(
    val lat: Double = 0.0,
    val lng: Double = 0.0,
    val stationId: Long? = null
)

/**
 * ScheduleViewModel keeps only the entries whose routeId matches the selected vehicle's route,
 * then merges their times into the departures list.
 */
data class Schedule(
    val routeId: Long = 0,
    val routeName: String = "",
    val type: Int = 0,
    val times: List<Date> = emptyList()
)

data class Arrival(
    val stationId: Long = 0,
    val stationName: String = "",
    val time: Date? = null
)

/**
 * An arrival naming its route and station, and the vehicle when one is known.
 */
data class ArrivalRoute(
    val routeId: Long = 0,
    val routeName: String = "",
    val type: Int = 0,
    val stationId: Long = 0,
    val stationName: String = "",
    val vehicleId: String? = null,
    val time: Date? = null
)
