/*
 * Retrofit calls that post a SchoolBindingsRequest to get a SnilsConfirmCode and list pending
 * SnilsPassenger bindings, each returning an RxJava Observable.
 */
package ru.lorririx.volga.api

import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import ru.lorririx.volga.api.request.school.SchoolBindingsRequest
import ru.lorririx.volga.model.school.SnilsConfirmCode
import ru.lorririx.volga.model.school.SnilsPassenger

interface SchoolApi {

    @POST("snils-passenger/code")
    fun getConfirmationCode(@Body bindingsRequest: SchoolBindingsRequest): Observable<SnilsConfirmCode>

    @GET("snils-passengers/pending")
    fun getBindings(): Observable<List<SnilsPassenger>>
}
