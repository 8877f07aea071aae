/*
 * A beacon's uuid, major and minor as strings, plus an optional vehicle id.
 */
package ru.lorririx.volga.model

data class Beacon(
    val uuid: String,
    val major: String,
    val minor: String,
    val vehicleId: String? = null
)
