/*
 * Defines the OkHttp interceptors wired up by NetworkModule. The token, error and offline
 * interceptors run as application interceptors in that order, and CacheForInterceptor runs as a
 * network interceptor. The two cache interceptors work together through the client's HTTP cache:
 * one stores @CacheFor responses with a rewritten max-age, and the other falls back to those
 * entries when the network throws.
 */
package di

import app.data.AuthRepository
import cache.CacheFor
import com.google.gson.Gson
import okhttp3.CacheControl
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import retrofit2.Invocation
import ru.lorririx.volga.exception.ApiErrorException
import java.io.IOException
import java.util.concurrent.TimeUnit

/**
 * Retrofit tags each request with the Invocation of the interface method that made it. A request
 * built without Retrofit has no tag, gets null here and is never cached by these rules.
 */
private fun Request.cacheFor(): CacheFor? = tag(Invocation::class.java)?.method()?.getAnnotation(CacheFor::class.java)

/** Adds the signed-in account's token. */
class TokenInterceptor(private val authRepository: dagger.Lazy<AuthRepository>) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        // The token is read on every request, so signing in or out takes effect on the next call.
        // The repository is reached through Lazy, so it is only created when the first request
        // runs.
        val token = authRepository.get().account?.authToken
        val request = chain.request()
        // A null or empty token leaves the request without an Authorization header.
        return chain.proceed(if (token.isNullOrEmpty()) request else request.newBuilder().header("Authorization", "Bearer $token").build())
    }
}

/** Turns an error response whose body is the server's JSON error into ApiErrorException. */
class ApiErrorInterceptor(private val gson: Gson) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        if (response.isSuccessful) return response
        // peekBody reads a copy and leaves the original body unread, so the response can still be
        // returned when the body is not a server error. runCatching turns unparsable JSON into
        // null.
        val error = runCatching { gson.fromJson(response.peekBody(Long.MAX_VALUE).string(), ApiErrorException.ServerError::class.java) }.getOrNull()
            ?: return response
        // Closed before throwing so the connection is released, because the caller never receives
        // this response.
        response.close()
        throw ApiErrorException(error)
    }
}

/** Application interceptor: when the network fails, a @CacheFor call is answered from the cache up to maxAgeSecOffline old. */
class OfflineCacheInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // Methods without @CacheFor pass straight through and their network errors propagate
        // unchanged.
        val cacheFor = request.cacheFor() ?: return chain.proceed(request)
        return try {
            chain.proceed(request)
        } catch (e: IOException) {
            // only-if-cached keeps OkHttp off the network, and max-stale accepts an entry past its
            // max-age by up to maxAgeSecOffline. For example, max-age 60 and maxAgeSecOffline 3600
            // accept entries up to 3660 seconds old.
            val cacheControl = CacheControl.Builder().onlyIfCached().maxStale(cacheFor.maxAgeSecOffline, TimeUnit.SECONDS).build()
            val cached = chain.proceed(request.newBuilder().cacheControl(cacheControl).build())
            // On a cache miss OkHttp answers only-if-cached with an unsuccessful 504, so the miss
            // is closed and the original IOException is rethrown.
            if (cached.isSuccessful) cached else throw e.also { cached.close() }
        }
    }
}

/** Network interceptor: a @CacheFor response is stored in the cache for maxAgeSec. */
class CacheForInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        val cacheFor = chain.request().cacheFor() ?: return response
        return response.newBuilder().removeHeader("Pragma").header("Cache-Control", "public, max-age=${cacheFor.maxAgeSec}").build()
    }
}
