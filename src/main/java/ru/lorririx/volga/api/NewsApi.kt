/*
 * Retrofit call that GETs the rss/ path and maps the reply to NewsResponse.
 */
package ru.lorririx.volga.api

import io.reactivex.Observable
import retrofit2.http.GET
import ru.lorririx.volga.api.response.NewsResponse

interface NewsApi {
    @GET("rss/")
    fun getNews(): Observable<NewsResponse>
}
