package ru.lorririx.volga.model

/**
 * A ride offer for the scanned vehicle. payments holds the payment options; each option is the
 * list of prices and wallets paid together. code is the server's error code for a placeholder ride.
 */
data class Ride(
    val route: Route? = null,
    var currentStation: Station? = null,
    var endStation: Station? = null,
    val payments: List<List<Payment>> = emptyList(),
    val prevTicket: Ticket? = null,
    val code: Int = 0
) {
    data class Payment(val price: Price? = null, val wallet: Wallet? = null)

    data class Price(val id: Long = 0, val amount: Int = 0)
}
