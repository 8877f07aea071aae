/*
 * Runs the ride ticket service against the test server. A vehicle id loads rides into a cache that
 * later calls read, a chosen end station changes them, and buying tickets debits the wallet on the
 * server.
 */
package app.interactors

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.lorririx.volga.TestSupport
import ru.lorririx.volga.await
import ru.lorririx.volga.exception.ApiErrorException
import ru.lorririx.volga.model.Station

@RunWith(RobolectricTestRunner::class)
class RideTicketTest {
    private val c = TestSupport.component()
    private val rides = c.rideTicketService()

    // Rides for a vehicle, stations set, tickets bought and debited from the wallet on the server.
    @Test fun buysTicketsForVehicle() {
        TestSupport.signIn(c, "+79990000091")
        val w = c.walletInteractor()
        // A paid wallet starts with 100, which the rides' payment options then show.
        TestSupport.server.markPaid(w.addWallet().await().values()[0].url)
        val loaded = rides.setVehicleAndLoadRides("101", 1, true).await().values()[0]
        assertEquals(listOf(2L to 6L), loaded.map { it.currentStation!!.id to it.endStation!!.id })
        assertEquals(100, loaded[0].payments[0][0].wallet!!.amount)
        // The chosen end station applies to rides loaded afterwards.
        rides.setEndStation(Station(id = 3)).await().assertComplete()
        assertEquals(listOf(3L, 3L), rides.loadRides(2).await().values()[0].map { it.endStation!!.id })
        assertEquals(listOf(3L), rides.getRidesForVehicle(1).await().values()[0].map { it.endStation!!.id })
        assertEquals(listOf(30 to "2"), rides.buyTickets(0, "ab", "qr").await().values()[0].map { it.price to it.routeName })
        // 100 minus the 30 ticket price leaves 70.
        assertEquals(70, w.getRemoteBalance().await().values()[0].wallets.single().amount)
    }

    // Rules: server error 13 gives one placeholder ride; other errors (unknown vehicle, no funds) reach the caller; an empty cache is an error.
    @Test fun rideErrors() {
        // Vehicle 301 answers with error 13, which becomes a single ride carrying the code, route
        // 3 and station 1 instead of an error.
        val r = rides.setVehicleAndLoadRides("301", 1, true).await().values()[0].single()
        assertEquals(Triple(13, 3L, 1L), Triple(r.code, r.route!!.id, r.currentStation!!.id))
        assertEquals(listOf(r), rides.getRidesSingle().await().values()[0])
        rides.setVehicleAndLoadRides("999", 1, true).await().assertError { (it as ApiErrorException).serverError!!.code == 404 }
        // The failed load for 999 leaves the cache empty.
        rides.getRidesSingle().await().assertError { it is IllegalStateException && it.message == "empty ride" }
        TestSupport.signIn(c, "+79990000092")
        c.walletInteractor().addWallet().await()
        rides.setVehicleAndLoadRides("101", 1, true).await()
        // The wallet was added but never paid, so buying fails with server error 7.
        rides.buyTickets(0, null, "qr").await().assertError { (it as ApiErrorException).serverError!!.code == 7 }
    }
}
