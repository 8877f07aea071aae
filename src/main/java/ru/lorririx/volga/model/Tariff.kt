/*
 * Cash and card prices for a location id.
 */
package ru.lorririx.volga.model

data class Tariff(
    val id: Long = 0,
    val cashPrice: Int = 0,
    val cardPrice: Int = 0,
    val locationId: Long = 0
)
