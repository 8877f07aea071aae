/*
 * A named place with coordinates; its id may be null.
 */
package ru.lorririx.volga.model

data class Location(
    val id: Long? = null,
    val name: String = "",
    val latitude: Double = 0.0,
    val longitude: Double = 0.0
)
