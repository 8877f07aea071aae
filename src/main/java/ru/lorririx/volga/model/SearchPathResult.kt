package ru.lorririx.volga.model

import java.util.Date

/**
 * A found path between two points: route names in travel order, duration in minutes and the
 * nearest arrival.
 */
data class SearchPathResult(
    val pathId: Long = 0,
    val startName: String = "",
    val endName: String = "",
    val routes: List<String> = emptyList(),
    val duration: Int = 0,
    val arrivalTime: Date? = null
) {
    /**
     * Keeps this saved path and takes the live parts of the same path from actual.
     */
    fun mapNewData(actual: SearchPathResult): SearchPathResult =
        copy(routes = actual.routes, duration = actual.duration, arrivalTime = actual.arrivalTime)
}
