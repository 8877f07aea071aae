// A stand-in for the app's transit back end (not the real service): a small HTTP server on
// loopback that answers the endpoints the app's repositories call, with state in memory seeded
// from seed.json. Started on its own (main, port 8080) or in-process by tests (BackendServer.start(8080)).
package backend

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder

/** An error answer: HTTP [status] with the body {"code", "message", "meta"} the app reads. */
class ApiError(val status: Int, val code: Int, message: String, val meta: Any? = null) : Exception(message)

/** One request: the path's {placeholders} in order, the query, the JSON body and the caller. */
class Call(val path: List<String>, val query: Map<String, String>, val body: JsonObject, val header: (String) -> String?, val user: User?) {
    fun me() = user ?: throw ApiError(401, 401, "Требуется вход")
    fun q(name: String) = query[name] ?: throw ApiError(400, 400, "Нет параметра $name")
}

class BackendServer private constructor(val port: Int) {
    private val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
    val backend = Backend(seed()) { "http://127.0.0.1:$port/pay/$it" }

    init {
        http.createContext("/") { handle(it) }
        http.start()
    }

    /** Test-only: the billing side reports the payment page at [url] paid. */
    fun markPaid(url: String) = synchronized(backend) { backend.markPaid(url) }

    /** Test-only: the last sign-up code "sent by SMS" to [phone]. */
    fun lastSms(phone: String): String? = synchronized(backend) { backend.codes[phone] }

    private fun handle(ex: HttpExchange) {
        val (status, type, text) = try {
            val raw = ex.requestBody.readBytes().toString(Charsets.UTF_8)
            val body = raw.takeIf { it.isNotBlank() }?.let { JsonParser.parseString(it) }
            val query = ex.requestURI.rawQuery.orEmpty().split('&').filter { it.contains('=') }
                .associate { it.substringBefore('=').dec() to it.substringAfter('=').dec() }
            val result = synchronized(backend) {
                val token = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
                val route = backend.routes.firstNotNullOfOrNull { (method, regex, handler) ->
                    regex.matchEntire(ex.requestURI.path)?.takeIf { method == ex.requestMethod }?.let { it to handler }
                } ?: throw ApiError(404, 404, "Нет такого адреса")
                val path = route.first.groupValues.drop(1).map { it.dec() }
                val call = Call(path, query, body as? JsonObject ?: JsonObject(),
                    { ex.requestHeaders.getFirst(it) }, backend.users.find { it.token == token })
                route.second(call)
            }
            when (result) {
                is Page -> Triple(200, "text/html; charset=utf-8", "<html><body><p>${result.text}</p></body></html>")
                is Xml -> Triple(200, "application/rss+xml; charset=utf-8", result.text)
                else -> Triple(200, "application/json; charset=utf-8", gson.toJson(strip(gson.toJsonTree(result ?: JsonObject()))))
            }
        } catch (e: ApiError) {
            val error = JsonObject().apply { addProperty("code", e.code); addProperty("message", e.message); add("meta", gson.toJsonTree(e.meta)) }
            Triple(e.status, "application/json; charset=utf-8", gson.toJson(strip(error)))
        } catch (e: Exception) {
            Triple(400, "application/json; charset=utf-8", gson.toJson(mapOf("code" to 400, "message" to e.toString())))
        }
        println("${ex.requestMethod} ${ex.requestURI} -> $status")
        val bytes = text.toByteArray()
        ex.responseHeaders.set("Content-Type", type)
        ex.sendResponseHeaders(status, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    companion object {
        val gson: Gson = GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").create()

        fun start(port: Int) = BackendServer(port)

        @JvmStatic
        fun main(args: Array<String>) {
            val server = start(8080)
            println("Transit back end stand-in on http://127.0.0.1:${server.port}/")
        }

        private fun seed(): JsonObject = BackendServer::class.java.getResourceAsStream("/seed.json")!!
            .reader(Charsets.UTF_8).use { JsonParser.parseReader(it).asJsonObject }

        private fun String.dec() = URLDecoder.decode(this, "UTF-8")

        /** Drops the server's own keys (those starting with "_") from an answer. */
        private fun strip(e: JsonElement?): JsonElement? = when (e) {
            is JsonObject -> JsonObject().also { o -> e.entrySet().filter { !it.key.startsWith("_") }.forEach { o.add(it.key, strip(it.value)) } }
            is JsonArray -> JsonArray().also { a -> e.forEach { a.add(strip(it)) } }
            else -> e
        }
    }
}

class Page(val text: String)
class Xml(val text: String)
