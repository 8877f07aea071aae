/*
 * Loads rides and buys tickets by combining a local ride cache with a remote ticket repository
 * through RxJava chains. A vehicle id is saved to the cache first; ride requests are then built
 * from that id plus the stations of the first cached ride, and fetched rides replace the cache
 * before being emitted. Purchases zip the cached rides with the stored vehicle id into one buy
 * request. The purchase and ride-loading chains subscribe on the io scheduler.
 */
package app.interactors

import android.util.Base64
import app.common.NullableValue
import app.data.RideCache
import app.data.TicketRepository
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import ru.lorririx.volga.api.request.BuyRequest
import ru.lorririx.volga.api.request.PaymentIdData
import ru.lorririx.volga.api.request.PaymentInfo
import ru.lorririx.volga.api.request.RideRequest
import ru.lorririx.volga.exception.ApiErrorException
import ru.lorririx.volga.model.Ride
import ru.lorririx.volga.model.Station
import ru.lorririx.volga.model.Ticket
import java.nio.charset.StandardCharsets
import java.util.concurrent.Callable
import javax.inject.Inject

class RideTicketService @Inject
constructor(
    private val rideRepository: RideCache,
    private val paymentRepository: TicketRepository
) {

    // Station ids in the request come from the first ride only, while every ride contributes its
    // own payment info.
    fun buyTickets(
        selectedPayment: Int,
        bankExtra: String?,
        source: String
    ): Observable<List<Ticket>> {
        return rideRepository.getRidesList()
            .zipWith(
                rideRepository.observeVehicleId(),
                BiFunction<List<Ride>, NullableValue<String>, BuyRequest> { rides, vehicleId ->
                    val firstRide = rides.first()
                    val payments = rides.mapTo(mutableListOf()) {
                        buildPaymentInfo(it, selectedPayment, bankExtra)
                    }
                    // The non-null assertion on the vehicle id errors the chain when no vehicle id
                    // has been saved.
                    BuyRequest(
                        vehicleId.value!!,
                        payments,
                        firstRide.currentStation?.id,
                        firstRide.endStation?.id,
                        source
                    )
                })
            .flatMapObservable { paymentRepository.buyTicket(it) }
            .subscribeOn(Schedulers.io())
    }

    // Reuses the stored vehicle id and keeps the cache; the assertion fails the stream if none is
    // stored.
    fun getRidesForVehicle(ticketAmount: Int): Observable<List<Ride>> {
        return rideRepository.observeVehicleId()
            .flatMapObservable { setVehicleAndLoadRides(it.value!!, ticketAmount, false) }
    }

    // Unlike setVehicleAndLoadRides, there is no recovery here, so any repository error reaches
    // the subscriber.
    fun loadRides(ticketAmount: Int): Observable<List<Ride>> {
        return getRideRequest(ticketAmount)
            .flatMapObservable { paymentRepository.getRides(it) }
            .flatMap { ridesList ->
                rideRepository.replaceRides(ridesList)
                    .andThen(Observable.just(ridesList))
            }
            .subscribeOn(Schedulers.io())
    }

    // The mapper turns an empty cached list into an IllegalStateException error.
    fun getRidesSingle(): Single<List<Ride>> =
        rideRepository.getRidesList().flatMap(RideListMapper)

    fun setVehicleAndLoadRides(vehicleId: String, ticketAmount: Int, cleanCache: Boolean): Observable<List<Ride>> {
        // The cache is cleared as soon as this method is called, not when the returned Observable
        // is subscribed.
        if (cleanCache) {
            rideRepository.clearCache()
        }
        // Saving the id first makes getRideRequest read the new vehicle id; the recovered
        // placeholder ride is also written into the cache.
        return rideRepository.saveVehicleId(vehicleId)
            .andThen(getRideRequest(ticketAmount))
            .flatMapObservable { request -> paymentRepository.getRides(request) }
            .onErrorResumeNext { e: Throwable ->
                recoverRides(e)
            }
            .flatMap { ridesList ->
                rideRepository.replaceRides(ridesList)
                    .andThen(Observable.just(ridesList))
            }
            .subscribeOn(Schedulers.io())
    }

    fun setCurrentStation(station: Station): Completable {
        return rideRepository.setAllCurrentStations(station)
    }

    fun setEndStation(station: Station): Completable {
        return rideRepository.setAllEndStations(station)
    }

    private fun getRideRequest(ticketAmount: Int): Single<RideRequest> {
        return Single.zip(rideRepository.observeVehicleId(),
            rideRepository.findFirstRide(), RideRequestFactory(ticketAmount))
    }

    private fun recoverRides(error: Throwable): Observable<List<Ride>> {
        return Observable.create<List<Ride>>(ErrorRideEmitter(error))
    }

    private fun buildPaymentInfo(
        ride: Ride,
        selectedPayment: Int,
        bankExtra: String?
    ): PaymentInfo {
        // An out-of-range selectedPayment yields no payment ids; for example index 2 on a ride
        // with two payment groups gives an empty list.
        val paymentIds = ride.payments.getOrNull(selectedPayment)?.map { data ->
            val meta = if (bankExtra == null) null else PaymentIdData.Meta(encodeBase64(bankExtra))
            PaymentIdData(data.price?.id, data.wallet?.id, meta)
        } ?: listOf()
        return PaymentInfo(paymentIds, ride.prevTicket?.id)
    }

    private fun encodeBase64(value: String): String {
        val bytes = value.toByteArray(StandardCharsets.UTF_8)
        // NO_WRAP keeps the output on one line, e.g. "ab" becomes "YWI=" with no trailing newline.
        return String(Base64.encode(bytes, Base64.NO_WRAP), Charsets.UTF_8)
    }

    object RideListMapper : Function<List<Ride>, SingleSource<out List<Ride>>> {

        override fun apply(rides: List<Ride>): SingleSource<out List<Ride>> {
            // Deferring moves the emptiness check to subscription time, so it runs against the
            // list passed in.
            return Single.defer(RidesCallable(rides))
        }

        class RidesCallable(private val rides: List<Ride>) : Callable<SingleSource<out List<Ride>>> {

            override fun call(): SingleSource<out List<Ride>> {
                if (rides.isEmpty()) {
                    throw IllegalStateException("empty ride")
                } else {
                    return Single.just(rides)
                }
            }
        }
    }

    private class RideRequestFactory
    constructor(private val ticketAmount: Int) :
        BiFunction<NullableValue<String>, NullableValue<Ride>, RideRequest> {

        override fun apply(vehicleId: NullableValue<String>, ride: NullableValue<Ride>): RideRequest {
            // A missing vehicle id is sent as an empty string and missing stations as null ids
            // rather than failing.
            return RideRequest(vehicleId.value.orEmpty(), ticketAmount,
                ride.value?.currentStation?.id,
                ride.value?.endStation?.id)
        }
    }

    // Only ApiErrorException with a server error is inspected; anything else falls through to
    // onError.
    private class ErrorRideEmitter(private val error: Throwable) :
        ObservableOnSubscribe<List<Ride>> {

        override fun subscribe(emitter: ObservableEmitter<List<Ride>>) {
            val exception = error as? ApiErrorException
            val serverError = exception?.serverError
            // Error code 13 is answered with a single placeholder ride instead of an error
            if (serverError != null && serverError.code == 13) {
                with(serverError) {
                    // The placeholder ride carries the route and current station from the error
                    // meta and keeps the error code.
                    emitter.onNext(listOf(Ride(meta?.route, meta?.currentStation, code = this.code)))
                    emitter.onComplete()
                }
            } else {
                emitter.onError(error)
            }
        }
    }
}
