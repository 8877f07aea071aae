// A stand-in for the app's transit back end: its state in memory (seeded from seed.json), the
// route table, payment pages (billing: unpaid until a test marks one paid) and shared helpers.
package backend

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.ZoneId
import java.util.Date
import kotlin.math.cos
import kotlin.math.hypot

class User(val id: Long, val phone: String) {
    var token = ""
    var pushToken: String? = null
    val wallets = mutableListOf<JsonObject>()
    val tickets = mutableListOf<JsonObject>()
    val operations = mutableListOf<JsonObject>()
    val history = mutableListOf<JsonObject>()
}

class Backend(val seed: JsonObject, private val payUrl: (Long) -> String) {
    val routes = mutableListOf<Triple<String, Regex, (Call) -> Any?>>()
    val users = mutableListOf<User>()
    val codes = mutableMapOf<String, String>()
    private val payments = mutableMapOf<String, (() -> Unit)?>()
    private var lastId = 1000L
    private val zone: ZoneId = ZoneId.systemDefault()

    val stations = seed.list("stations")
    val lines = seed.list("routes")
    val vehicles = seed.list("vehicles")
    val walletTypes = seed.list("walletTypes")
    val presets = seed.list("presets")
    val tariffs = seed.list("tariffs")
    val cards = seed.list("cards").toMutableList()
    val cardOps = mutableMapOf<String, MutableList<JsonObject>>()

    init {
        lines.forEach { r -> r.add("stations", JsonArray().apply { stops(r).forEach(::add) }) }
        presets.forEach { p -> p.add("type", walletType(p.int("_type"))) }
        transit()
        passengers()
        cardsAndSchool()
        on("GET", "/pay/{id}") { c ->
            val url = payUrl(c.path[0].toLong())
            if (url !in payments) notFound("Платёж не найден")
            Page(if (payments[url] == null) "Оплачено" else "Ожидает оплаты")
        }
        seed.getAsJsonObject("pages").entrySet().forEach { (path, text) -> on("GET", path) { Page(text.asString) } }
        on("GET", "/news/{n}") { c -> seed.list("news").getOrNull(c.path[0].toInt() - 1)?.let { Page(it.str("title") + ": " + it.str("description")) } ?: notFound("Новость не найдена") }
    }

    fun on(method: String, path: String, handler: (Call) -> Any?) {
        routes += Triple(method, Regex(path.replace(Regex("\\{\\w+}"), "([^/]+)")), handler)
    }

    fun id() = ++lastId

    /** Opens a payment page; [onPaid] runs once billing reports it paid. */
    fun payment(onPaid: () -> Unit): Map<String, String> {
        val url = payUrl(id())
        payments[url] = onPaid
        return mapOf("url" to url)
    }

    fun markPaid(url: String) {
        val onPaid = payments[url] ?: throw IllegalArgumentException("No unpaid payment page $url")
        payments[url] = null
        onPaid()
    }

    fun notFound(message: String): Nothing = throw ApiError(404, 404, message)
    fun station(id: Long) = stations.find { it.long("id") == id } ?: notFound("Остановка не найдена")
    fun line(id: Long) = lines.find { it.long("id") == id } ?: notFound("Маршрут не найден")
    fun vehicle(id: String) = vehicles.find { it.str("id") == id } ?: notFound("Транспорт не найден")
    fun walletType(id: Int) = walletTypes.find { it.int("id") == id } ?: notFound("Тип кошелька не найден")
    fun tariff(id: Long) = tariffs.find { it.long("id") == id } ?: notFound("Тариф не найден")
    fun stops(route: JsonObject) = route.getAsJsonArray("_stops").map { station(it.asLong) }
    fun offsets(route: JsonObject) = route.getAsJsonArray("_offsets").map { it.asLong }
    fun stopIndex(route: JsonObject, stationId: Long) = stops(route).indexOfFirst { it.long("id") == stationId }

    fun now(): LocalDateTime = LocalDateTime.now(zone)
    fun date(t: LocalDateTime): Date = Date.from(t.atZone(zone).toInstant())

    /** Arrival times at stop [index] of [route] on [day], from its timetable (first/last departure, interval). */
    fun times(route: JsonObject, index: Int, day: LocalDate): List<LocalDateTime> {
        val last = LocalTime.parse(route.str("_to"))
        return generateSequence(LocalTime.parse(route.str("_from"))) { t -> t.plusMinutes(route.long("_every")).takeIf { it in t..last } }
            .map { day.atTime(it).plusMinutes(offsets(route)[index]) }.toList()
    }

    /** The next [count] arrivals at stop [index] of [route] from now on (today, then tomorrow). */
    fun nextTimes(route: JsonObject, index: Int, count: Int): List<LocalDateTime> {
        val now = now()
        return (times(route, index, now.toLocalDate()) + times(route, index, now.toLocalDate().plusDays(1))).filter { it >= now }.take(count)
    }

    /** Distance in metres, flat-earth approximation (a city). */
    fun metres(lat1: Double, lng1: Double, lat2: Double, lng2: Double) =
        hypot((lat2 - lat1) * 111_320, (lng2 - lng1) * 111_320 * cos(Math.toRadians(lat1)))

    fun inBox(o: JsonObject, c: Call) = o.dbl("lat") in c.q("bottom_lat").toDouble()..c.q("top_lat").toDouble() &&
        o.dbl("lng") in c.q("left_lng").toDouble()..c.q("right_lng").toDouble()
}

fun JsonObject.list(key: String): List<JsonObject> = getAsJsonArray(key).map { it.asJsonObject }
fun JsonObject.value(key: String): JsonElement? = get(key)?.takeUnless { it.isJsonNull }
fun JsonObject.str(key: String) = value(key)?.asString ?: throw ApiError(400, 400, "Нет поля $key")
fun JsonObject.long(key: String) = str(key).toLong()
fun JsonObject.int(key: String) = str(key).toInt()
fun JsonObject.dbl(key: String) = str(key).toDouble()
fun JsonObject.set(key: String, value: Any?) = apply { add(key, BackendServer.gson.toJsonTree(value)) }
fun <T> List<T>.page(page: Int, size: Int) = drop((page - 1).coerceAtLeast(0) * size).take(size)
