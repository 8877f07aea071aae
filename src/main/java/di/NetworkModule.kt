/*
 * Builds one Gson and one OkHttpClient and shares them across every Retrofit API. Each API gets
 * its base URL from a string resource, a converter and the RxJava2 call adapter. The news API
 * parses XML and the others JSON. The client's interceptor order decides what each interceptor
 * sees, as noted at the client.
 */
package di

import android.content.Context
import app.data.AuthRepository
import app.util.ResourceManager
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import dagger.Module
import dagger.Provides
import okhttp3.Cache
import okhttp3.OkHttpClient
import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.simplexml.SimpleXmlConverterFactory
import ru.datapax.mosobl.R
import ru.lorririx.volga.api.AuthApi
import ru.lorririx.volga.api.CardsApi
import ru.lorririx.volga.api.ClientApi
import ru.lorririx.volga.api.NIOKRApi
import ru.lorririx.volga.api.NewsApi
import ru.lorririx.volga.api.SchoolApi
import java.io.File
import javax.inject.Singleton

@Module
object NetworkModule {

    @Provides @Singleton
    fun gson(): Gson = GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").create()

    /**
     * Application interceptors run in the order added, so the Authorization header is set before
     * the error and offline-cache handling. An IOException rethrown by the offline fallback passes
     * out through ApiErrorInterceptor without being converted. The cache holds 10 × 1024 × 1024 =
     * 10,485,760 bytes under cacheDir/http.
     */
    @Provides @Singleton
    fun okHttpClient(context: Context, gson: Gson, authRepository: dagger.Lazy<AuthRepository>): OkHttpClient =
        OkHttpClient.Builder()
            .cache(Cache(File(context.cacheDir, "http"), 10L * 1024 * 1024))
            .addInterceptor(TokenInterceptor(authRepository))
            .addInterceptor(ApiErrorInterceptor(gson))
            .addInterceptor(OfflineCacheInterceptor())
            .addNetworkInterceptor(CacheForInterceptor())
            .build()

    /**
     * reified T lets T::class.java name the interface to implement. Retrofit rejects a base URL
     * whose path does not end in '/'.
     */
    private inline fun <reified T> create(client: OkHttpClient, url: String, converter: Converter.Factory): T =
        Retrofit.Builder()
            .baseUrl(url)
            .client(client)
            .addConverterFactory(converter)
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
            .create(T::class.java)

    /**
     * Each API has its own Retrofit instance, but all of them share the single client and
     * therefore the same cache and interceptors.
     */
    @Provides @Singleton
    fun clientApi(client: OkHttpClient, gson: Gson, rm: ResourceManager): ClientApi =
        create(client, rm.getString(R.string.client_api_url), GsonConverterFactory.create(gson))

    @Provides @Singleton
    fun authApi(client: OkHttpClient, gson: Gson, rm: ResourceManager): AuthApi =
        create(client, rm.getString(R.string.auth_api_url), GsonConverterFactory.create(gson))

    @Provides @Singleton
    fun cardsApi(client: OkHttpClient, gson: Gson, rm: ResourceManager): CardsApi =
        create(client, rm.getString(R.string.cards_api_url), GsonConverterFactory.create(gson))

    @Provides @Singleton
    fun niokrApi(client: OkHttpClient, gson: Gson, rm: ResourceManager): NIOKRApi =
        create(client, rm.getString(R.string.niokr_api_url), GsonConverterFactory.create(gson))

    /**
     * The suppression covers the deprecated SimpleXmlConverterFactory, which this XML API is built
     * with.
     */
    @Suppress("DEPRECATION")
    @Provides @Singleton
    fun newsApi(client: OkHttpClient, rm: ResourceManager): NewsApi =
        create(client, rm.getString(R.string.news_api_url), SimpleXmlConverterFactory.create())

    @Provides @Singleton
    fun schoolApi(client: OkHttpClient, gson: Gson, rm: ResourceManager): SchoolApi =
        create(client, rm.getString(R.string.school_api_url), GsonConverterFactory.create(gson))
}
