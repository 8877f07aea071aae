/*
 * Retrofit interface for card endpoints, each returning an RxJava Observable. It lists cards by
 * phone number, adds transport or bank cards, reads, unlocks and deletes a single card, tops it
 * up, pages its transactions, and lists or buys passes. replenishCard, addBankCard and buyPass
 * return a UrlResponse rather than card data.
 */
package ru.lorririx.volga.api

import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import ru.lorririx.volga.api.request.AddCardPassRequest
import ru.lorririx.volga.api.request.AddCardReqeuest
import ru.lorririx.volga.api.request.AmountRequest
import ru.lorririx.volga.model.Card
import ru.lorririx.volga.model.CardOperation
import ru.lorririx.volga.model.CardPass
import ru.lorririx.volga.model.UrlResponse

interface CardsApi {

    /**
     * These paths have no leading slash, unlike AuthApi's, so Retrofit resolves them against the
     * base URL's path instead of the host root.
     */
    @GET("cards")
    fun getCards(@Query("phone_number") phone: String): Observable<List<Card>>

    @POST("cards/tk")
    fun addTransportCard(@Body addCardRequest: AddCardReqeuest): Observable<Card>

    @GET("cards/{card_id}")
    fun getCard(@Path("card_id") cardId: String): Observable<Card>

    /**
     * The body type is Any, so any JSON reply is accepted without a fixed model.
     */
    @DELETE("cards/{card_id}")
    fun removeCard(@Path("card_id") cardId: String): Observable<Any>

    @PUT("cards/{card_id}/unlock")
    fun unBlockCard(@Path("card_id") cardId: String): Observable<Card>

    @PUT("cards/{card_id}/replenish")
    fun replenishCard(@Path("card_id") cardId: String, @Body request: AmountRequest): Observable<UrlResponse>

    @GET("cards/{card_id}/transactions")
    fun getCardOperations(@Path("card_id") cardId: String,
                          @Query("page") page: Int,
                          @Query("pagesize") pageSize: Int): Observable<List<CardOperation>>

    @POST("cards/bank")
    fun addBankCard(@Body addCardRequest: AddCardReqeuest): Observable<UrlResponse>

    /**
     * A null locationId leaves out the X-Location-ID header, because Retrofit skips null header
     * values.
     */
    @GET("services/{card_id}")
    fun getPresetPasses(@Path("card_id") cardId: String, @Header("X-Location-ID") locationId: Long?): Observable<List<CardPass>>

    @POST("services/{card_id}")
    fun buyPass(@Path("card_id") cardId: String, @Body servicesRequest: AddCardPassRequest): Observable<UrlResponse>
}
