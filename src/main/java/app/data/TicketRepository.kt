/*
 * Forwards ticket purchases and ride lookups to the client API and returns its observables
 * unchanged. A purchase emits a list of tickets.
 */
package app.data

import io.reactivex.Observable
import ru.lorririx.volga.api.ClientApi
import ru.lorririx.volga.api.request.BuyRequest
import ru.lorririx.volga.api.request.RideRequest
import ru.lorririx.volga.model.Ride
import ru.lorririx.volga.model.Ticket
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class TicketRepository @Inject constructor(private val clientApi: ClientApi) {

  fun buyTicket(request: BuyRequest): Observable<List<Ticket>> = clientApi.buyTicket(request)

  fun getRides(request: RideRequest): Observable<List<Ride>> = clientApi.getRide(request)
}
