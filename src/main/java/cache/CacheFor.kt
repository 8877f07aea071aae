package cache

/**
 * How long a GET response may be served from the HTTP cache: maxAgeSec while online,
 * maxAgeSecOffline when the network fails. Read by di.CacheForInterceptor.
 */
@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class CacheFor(val maxAgeSec: Int, val maxAgeSecOffline: Int)
