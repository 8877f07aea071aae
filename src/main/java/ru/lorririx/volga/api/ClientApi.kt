/*
 * Retrofit interface for the passenger backend, with every call returning an RxJava Observable. It
 * covers login and account deletion, wallets with their presets and top-ups, and ticket purchase,
 * renewal and checkout. It also covers live vehicles and stations inside a map box, beacon and QR
 * lookups, schedules, arrivals and route paths, and path search by station IDs or by coordinates.
 * The remaining calls handle alerts, app config and push token upload. The mostly static reads
 * carry CacheFor with the same online and offline limits.
 */
package ru.lorririx.volga.api

import cache.CacheFor
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import ru.lorririx.volga.api.request.AddWalletRequest
import ru.lorririx.volga.api.request.AmountRequest
import ru.lorririx.volga.api.request.BuyRequest
import ru.lorririx.volga.api.request.LoginRequest
import ru.lorririx.volga.api.request.OperationsRequest
import ru.lorririx.volga.api.request.PathsByIdRequest
import ru.lorririx.volga.api.request.PushTokenRequest
import ru.lorririx.volga.api.request.RideRequest
import ru.lorririx.volga.api.request.TicketRequest
import ru.lorririx.volga.api.request.WalletFromPresetRequest
import ru.lorririx.volga.model.Alert
import ru.lorririx.volga.model.AppConfig
import ru.lorririx.volga.model.Arrival
import ru.lorririx.volga.model.ArrivalRoute
import ru.lorririx.volga.model.Balance
import ru.lorririx.volga.model.BeaconUuid
import ru.lorririx.volga.model.Location
import ru.lorririx.volga.model.Operation
import ru.lorririx.volga.model.PathPoint
import ru.lorririx.volga.model.Replenishment
import ru.lorririx.volga.model.Ride
import ru.lorririx.volga.model.Route
import ru.lorririx.volga.model.Schedule
import ru.lorririx.volga.model.SearchHistoryPoint
import ru.lorririx.volga.model.SearchPathResult
import ru.lorririx.volga.model.Station
import ru.lorririx.volga.model.Tariff
import ru.lorririx.volga.model.Ticket
import ru.lorririx.volga.model.UrlResponse
import ru.lorririx.volga.model.Vehicle
import ru.lorririx.volga.model.Wallet
import ru.lorririx.volga.model.WalletPreset
import ru.lorririx.volga.model.WalletType

interface ClientApi {

    /**
     * Login returns a Balance, and account deletion takes the same LoginRequest body.
     */
    @POST("passengers/login")
    fun login(@Body loginRequest: LoginRequest): Observable<Balance>

    @POST("passengers/delete")
    fun deleteAccount(@Body loginRequest: LoginRequest): Observable<Unit>

    @GET("wallets/types")
    fun getWalletTypes(): Observable<List<WalletType>>

    /**
     * walletCategories is sent as a single query string; a null locationId leaves out the
     * X-Location-ID header.
     */
    @GET("wallets/presets")
    fun getWalletsPreset(
            @Query("wallet_categories") walletCategories: String,
            @Header("X-Location-ID") locationId: Long?
    ): Observable<List<WalletPreset>>

    @GET("wallet-types/{wallet_type_id}/presets")
    fun getWalletPresetById(@Path("wallet_type_id") walletTypeId: Int): Observable<List<WalletPreset>>

    @DELETE("wallets/{wallet_id}")
    fun removeWallet(@Path("wallet_id") walletId: Long): Observable<Unit>

    @POST("wallets")
    fun addWallet(@Body addWalletRequest: AddWalletRequest): Observable<Wallet>

    @POST("wallet-from-preset")
    fun walletFromPreset(@Body presetRequest: WalletFromPresetRequest): Observable<UrlResponse>

    @GET("tariffs")
    fun getTariffs(@Header("X-Location-ID") locationId: Long?): Observable<List<Tariff>>

    /**
     * Paging uses the page and limit query parameters, while the filters travel in the POST body.
     */
    @POST("wallet-history")
    fun getOperations(
            @Query("page") page: Int,
            @Query("limit") limit: Int,
            @Body request: OperationsRequest
    ): Observable<List<Operation>>

    /**
     * A top-up returns a UrlResponse rather than an updated Wallet, as walletFromPreset above also
     * does.
     */
    @POST("wallets/{wallet_id}/amount")
    fun replenishWallet(@Path("wallet_id") walletId: Long, @Body replenishmentRequest: AmountRequest): Observable<UrlResponse>

    /**
     * A single call buys several tickets and returns them as a list.
     */
    @POST("tickets/buy-multiple")
    fun buyTicket(@Body buyRequest: BuyRequest): Observable<List<Ticket>>

    @GET("tickets/{ticket_id}")
    fun getTicket(@Path("ticket_id") ticketId: Long): Observable<Ticket>

    @GET("tickets")
    fun getTickets(@Query("page") page: Int, @Query("limit") limit: Int): Observable<List<Ticket>>

    /**
     * The map box is given by its left and right longitudes and its top and bottom latitudes;
     * updateTime is sent under the query name period.
     */
    @GET("vehicles")
    fun getVehicles(
            @Query("left_lng") leftLng: Double,
            @Query("top_lat") topLat: Double,
            @Query("right_lng") rightLng: Double,
            @Query("bottom_lat") bottomLat: Double,
            @Query("period") updateTime: Int
    ): Observable<List<Vehicle>>

    @GET("beacons")
    fun getBeacons(): Observable<List<BeaconUuid>>

    /**
     * major and minor are sent as strings, and a null charge leaves beacon_charge out of the
     * query.
     */
    @GET("vehicle-by-beacon")
    fun getVehicleByBeacon(
            @Query("beacon_uuid") uuid: String,
            @Query("beacon_major") major: String,
            @Query("beacon_minor") minor: String,
            @Query("beacon_charge") charge: Int?
    ): Observable<Vehicle>

    @POST("tickets/renew")
    fun renewTicket(@Body ticketRequest: TicketRequest): Observable<Ticket>

    /**
     * CacheFor gets 36000 seconds (10 * 60 * 60, ten hours) for both maxAgeSec and
     * maxAgeSecOffline, and every cached call below repeats these values.
     */
    @GET("stations/{station_id}/schedules")
    @CacheFor(maxAgeSec = 10 * 60 * 60, maxAgeSecOffline = 10 * 60 * 60)
    fun getSchedules(@Path("station_id") stationId: Long, @Query("date") date: String): Observable<List<Schedule>>

    /**
     * getRoutes is overloaded: this version takes a station ID, and the one below takes no
     * arguments.
     */
    @GET("stations/{station_id}/routes")
    @CacheFor(maxAgeSec = 10 * 60 * 60, maxAgeSecOffline = 10 * 60 * 60)
    fun getRoutes(@Path("station_id") stationId: Long): Observable<List<Route>>

    @GET("routes")
    @CacheFor(maxAgeSec = 10 * 60 * 60, maxAgeSecOffline = 10 * 60 * 60)
    fun getRoutes(): Observable<List<Route>>

    @GET("routes/{route_id}")
    @CacheFor(maxAgeSec = 10 * 60 * 60, maxAgeSecOffline = 10 * 60 * 60)
    fun getRoute(@Path("route_id") routeId: Long): Observable<Route>

    /**
     * Nearest arrivals for one route; the station variant below also limits the vehicle count
     * through nearest_vehicle_amount.
     */
    @GET("routes/{route_id}/schedules/nearest")
    fun getRouteArrivals(@Path("route_id") routeId: Long): Observable<List<ArrivalRoute>>

    @GET("stations/{station_id}/schedules/nearest")
    fun getStationArrivals(
            @Path("station_id") stationId: Long,
            @Query("nearest_vehicle_amount") count: Int
    ): Observable<List<ArrivalRoute>>

    @GET("locations")
    @CacheFor(maxAgeSec = 10 * 60 * 60, maxAgeSecOffline = 10 * 60 * 60)
    fun getLocations(): Observable<List<Location>>

    /**
     * There are two getStations overloads, one by map box and one by station_name; getStationNames
     * sends a prefix through start_with.
     */
    @GET("stations")
    fun getStations(
            @Query("left_lng") leftLng: Double,
            @Query("top_lat") topLat: Double,
            @Query("right_lng") rightLng: Double,
            @Query("bottom_lat") bottomLat: Double
    ): Observable<List<Station>>

    @GET("names/station")
    fun getStationNames(@Query("start_with") name: String): Observable<List<String>>

    @GET("stations")
    fun getStations(@Query("station_name") name: String): Observable<List<Station>>

    @GET("replenishments")
    fun getCashReplenishments(): Observable<List<Replenishment>>

    /**
     * updateStationsPath posts a PathsByIdRequest body, while searchStationsPath queries by start
     * and end station IDs; both return SearchPathResult lists.
     */
    @POST("paths-by-id")
    fun updateStationsPath(@Body pathsByIdRequest: PathsByIdRequest): Observable<List<SearchPathResult>>

    @GET("paths-id")
    fun searchStationsPath(
            @Query("start_station_id") startId: Long,
            @Query("end_station_id") endId: Long
    ): Observable<List<SearchPathResult>>

    /**
     * Coordinate search sends, for both ends, the coordinates, names, subnames and type IDs,
     * together with the save_start and save_end flags; searchHistory below reads back path-search
     * history.
     */
    @GET("paths-by-coords")
    fun coordinatesPath(
            @Query("start_lat") start_lat: Double,
            @Query("start_lng") start_lng: Double,
            @Query("end_lat") end_lat: Double,
            @Query("end_lng") end_lng: Double,
            @Query("start_name") start_name: String,
            @Query("end_name") end_name: String,
            @Query("start_subname") start_subname: String,
            @Query("end_subname") end_subname: String,
            @Query("start_type_id") start_type_id: Int,
            @Query("end_type_id") end_type_id: Int,
            @Query("save_start") save_start: Boolean,
            @Query("save_end") save_end: Boolean
    ): Observable<List<SearchPathResult>>

    @GET("path-search-history")
    fun searchHistory(): Observable<List<SearchHistoryPoint>>

    @GET("routes/{route_id}/path")
    @CacheFor(maxAgeSec = 10 * 60 * 60, maxAgeSecOffline = 10 * 60 * 60)
    fun getRoutePath(@Path("route_id") routeId: Long): Observable<List<PathPoint>>

    @GET("alerts")
    fun getAlerts(): Observable<List<Alert>>

    @GET("apps-configs")
    fun getAppConfigs(): Observable<AppConfig>

    /**
     * Uploads the push token in a PushTokenRequest body; no payload comes back.
     */
    @POST("passengers/notification-token")
    fun sendPushToken(@Body request: PushTokenRequest): Observable<Unit>

    /**
     * The singular vehicle/ and route/ paths here differ from the plural vehicles and routes paths
     * above, so they address separate endpoints.
     */
    @GET("vehicle/{vehicle_id}")
    fun getVehicle(@Path("vehicle_id") id: String): Observable<Vehicle>

    @GET("qr-codes/{qr_id}/vehicle")
    fun getVehicleByQr(@Path("qr_id") qrId: String): Observable<Vehicle>

    @GET("vehicle/{vehicle_id}/estimated-arrivals")
    fun getVehicleArrivals(@Path("vehicle_id") id: String): Observable<List<Arrival>>

    @GET("route/{route_id}/vehicles")
    fun getVehiclesByRoute(@Path("route_id") routeId: Long): Observable<List<Vehicle>>

    @GET("test_outdate")
    fun testOutdate(): Observable<Unit>

    /**
     * Named getRide, but it posts a RideRequest to tickets/checkout-multiple and returns a list of
     * Ride.
     */
    @POST("tickets/checkout-multiple")
    fun getRide(@Body infoRequest: RideRequest): Observable<List<Ride>>
}
