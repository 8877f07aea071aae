package ru.lorririx.volga.model

/**
 * typeId: 2 for a station, 1 for any other point.
 */
data class SearchHistoryPoint(
    val id: Int = 0,
    val name: String = "",
    val secondName: String? = null,
    val typeId: Int = 1,
    val lat: Double = 0.0,
    val lng: Double = 0.0
)
