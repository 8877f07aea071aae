package ru.lorririx.volga.model

data class Vehicle(
    val id: String = "",
    val name: String = "",
    val plateNumber: String = "",
    val fromStation: String? = null,
    val toStation: String? = null,
    val lat: Double = 0.0,
    val lng: Double = 0.0,
    val type: Int = 0,
    val routeId: Long = 0
) {
    /**
     * Screen state only: declared outside the constructor, so equals ignores it.
     */
    var isSelected: Boolean = false
}
