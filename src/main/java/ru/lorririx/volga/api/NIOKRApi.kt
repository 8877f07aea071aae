/*
 * Retrofit calls that post one Beacon, fetch vehicles near a single lat/lng point rather than a
 * map box, and upload a list of SavedLocation records in one request.
 */
package ru.lorririx.volga.api

import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import ru.lorririx.volga.model.Beacon
import ru.lorririx.volga.model.SavedLocation
import ru.lorririx.volga.model.Vehicle

interface NIOKRApi {

    @POST("beacons")
    fun sendDeviceBeacon(@Body beacon: Beacon): Observable<Unit>

    @GET("vehicles")
    fun getVehicles(
            @Query("lat") lat: Double,
            @Query("lng") lng: Double
    ): Observable<List<Vehicle>>

    @POST("positions")
    fun sendCurrentLocations(@Body locations: List<SavedLocation>): Observable<Unit>
}
