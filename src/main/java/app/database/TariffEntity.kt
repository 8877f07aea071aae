/*
 * One tariff row with its cash and card prices and location, keyed by id.
 */
package app.database

data class TariffEntity(
    val id: Long,
    val cashPrice: Int,
    val cardPrice: Int,
    val locationId: Long
)
