package ru.lorririx.volga.model

/**
 * A vehicle's drawn position moving toward its last reported one in stepsLeft equal steps.
 */
data class VehiclePoint(
    val lat: Double,
    val lng: Double,
    val targetLat: Double,
    val targetLng: Double,
    val stepsLeft: Int
) {
    fun performStep(): VehiclePoint =
        if (stepsLeft <= 1) {
            copy(lat = targetLat, lng = targetLng, stepsLeft = 0)
        } else {
            copy(
                lat = lat + (targetLat - lat) / stepsLeft,
                lng = lng + (targetLng - lng) / stepsLeft,
                stepsLeft = stepsLeft - 1
            )
        }
}
