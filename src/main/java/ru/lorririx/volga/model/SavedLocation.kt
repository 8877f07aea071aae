/*
 * A latitude and longitude with a Long time value.
 */
package ru.lorririx.volga.model

data class SavedLocation(
    val lat: Double,
    val lng: Double,
    val time: Long
)
