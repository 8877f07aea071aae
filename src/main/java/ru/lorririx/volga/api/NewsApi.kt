package ru.lorririx.volga.api

import io.reactivex.Observable as o_2
import retrofit2.http.GET
import ru.lorririx.volga.api.response.NewsResponse

interface NewsApi {
    /**
     * The trailing slash stays in the request URL.
     */
    @GET("rss/")
    fun getNews(): o_2<NewsResponse>
}
