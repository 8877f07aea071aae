/*
 * Retrofit declarations for a two-step sign-up: register posts a RegisterRequest and gets no
 * payload back, then registerApprove posts the approval and returns Credentials.
 */
package ru.lorririx.volga.api

import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.POST
import ru.lorririx.volga.api.request.RegisterApproveRequest
import ru.lorririx.volga.api.request.RegisterRequest
import ru.lorririx.volga.model.auth.Credentials

interface AuthApi {

    @POST("/v2/registration")
    fun register(@Body registerRequest: RegisterRequest): Observable<Unit>

    @POST("/v2/approve")
    fun registerApprove(@Body request: RegisterApproveRequest): Observable<Credentials>
}
