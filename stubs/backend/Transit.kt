// A stand-in for the app's transit back end: stations, routes, timetables, vehicles, paths,
// reference lists and the news feed, all computed from the seed and the clock.
package backend

import com.google.gson.JsonObject
import java.time.LocalDate

fun Backend.transit() {
    on("GET", "/api/stations") { c ->
        c.query["station_name"]?.let { name -> stations.filter { it.str("name").contains(name.trim(), ignoreCase = true) } }
            ?: stations.filter { inBox(it, c) }
    }
    on("GET", "/api/stations/{id}/routes") { c -> lines.filter { stopIndex(it, c.path[0].toLong()) >= 0 } }
    on("GET", "/api/routes") { lines }
    on("GET", "/api/routes/{id}") { c -> line(c.path[0].toLong()) }
    on("GET", "/api/routes/{id}/path") { c ->
        stops(line(c.path[0].toLong())).map { mapOf("lat" to it.dbl("lat"), "lng" to it.dbl("lng"), "stationId" to it.long("id")) }
    }
    on("GET", "/api/stations/{id}/schedules") { c ->
        val day = LocalDate.parse(c.q("date").take(10))
        throughStation(c.path[0].toLong()).map { (route, index) ->
            mapOf("routeId" to route.long("id"), "routeName" to route.str("name"), "type" to route.int("type"),
                "times" to times(route, index, day).map(::date))
        }
    }
    on("GET", "/api/stations/{id}/schedules/nearest") { c ->
        val count = c.query["nearest_vehicle_amount"]?.toInt() ?: 1
        throughStation(c.path[0].toLong())
            .flatMap { (route, index) -> nextTimes(route, index, count).map { arrival(route, index, it) } }
            .sortedBy { it["time"] as java.util.Date }
    }
    on("GET", "/api/routes/{id}/schedules/nearest") { c ->
        val route = line(c.path[0].toLong())
        stops(route).indices.flatMap { index -> nextTimes(route, index, 1).map { arrival(route, index, it) } }
    }

    on("GET", "/api/vehicles") { c -> vehicles.filter { inBox(it, c) } }
    on("GET", "/niokr/vehicles") { c ->
        val (lat, lng) = c.q("lat").toDouble() to c.q("lng").toDouble()
        vehicles.filter { metres(lat, lng, it.dbl("lat"), it.dbl("lng")) <= NEARBY_METRES }
    }
    on("GET", "/api/route/{id}/vehicles") { c -> vehicles.filter { it.long("routeId") == c.path[0].toLong() } }
    on("GET", "/api/vehicle/{id}") { c -> vehicle(c.path[0]) }
    on("GET", "/api/qr-codes/{qr}/vehicle") { c -> vehicles.find { it.str("_qr") == c.path[0] } ?: notFound("QR-код не найден") }
    on("GET", "/api/beacons") { vehicles.map { it.getAsJsonObject("_beacon").str("uuid") }.distinct().map { mapOf("uuid" to it) } }
    on("GET", "/api/vehicle-by-beacon") { c ->
        vehicles.find { v -> v.getAsJsonObject("_beacon").let { b -> listOf("uuid", "major", "minor").all { b.str(it).equals(c.q("beacon_$it"), true) } } }
            ?: notFound("Транспорт с этим маячком не найден")
    }
    on("GET", "/api/vehicle/{id}/estimated-arrivals") { c ->
        // The vehicle is taken to be half way between its last and next stop.
        val vehicle = vehicle(c.path[0])
        val route = line(vehicle.long("routeId"))
        val (stops, offsets) = stops(route) to offsets(route)
        val next = stops.indexOfFirst { it.str("name") == vehicle.str("toStation") }.coerceAtLeast(0)
        val start = now().plusSeconds(30 * (offsets[next] - offsets[(next - 1).coerceAtLeast(0)]))
        (next until stops.size).map { i ->
            mapOf("stationId" to stops[i].long("id"), "stationName" to stops[i].str("name"),
                "time" to date(start.plusMinutes(offsets[i] - offsets[next])))
        }
    }

    on("GET", "/api/paths-by-coords") { c ->
        val from = nearest(c.q("start_lat").toDouble(), c.q("start_lng").toDouble())
        val to = nearest(c.q("end_lat").toDouble(), c.q("end_lng").toDouble())
        c.user?.let { user ->
            for (end in listOf("start", "end").filter { c.q("save_$it").toBoolean() }) {
                val point = mapOf("name" to c.q("${end}_name"), "secondName" to c.query["${end}_subname"], "typeId" to c.q("${end}_type_id").toInt(),
                    "lat" to c.q("${end}_lat").toDouble(), "lng" to c.q("${end}_lng").toDouble())
                user.history.removeAll { it.str("name") == point["name"] && it.dbl("lat") == point["lat"] && it.dbl("lng") == point["lng"] }
                user.history.add(0, JsonObject().set("id", id().toInt()).also { o -> point.forEach { (k, v) -> o.set(k, v) } })
            }
        }
        lines.mapNotNull { path(it, from.long("id"), to.long("id")) }
    }
    on("POST", "/api/paths-by-id") { c ->
        c.body.getAsJsonArray("pathIds").map { it.asLong }
            .mapNotNull { id -> path(line(id / 1_000_000), id / 1000 % 1000, id % 1000) }
    }
    on("GET", "/api/path-search-history") { c -> c.me().history }

    on("GET", "/api/locations") { seed.getAsJsonArray("locations") }
    on("GET", "/api/tariffs") { tariffs }
    on("GET", "/api/replenishments") { seed.getAsJsonArray("replenishments") }
    on("GET", "/api/alerts") { seed.getAsJsonArray("alerts") }
    on("GET", "/api/apps-configs") { seed.getAsJsonObject("appConfig") }
    on("GET", "/news/rss/") {
        fun esc(s: String) = s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
        Xml(seed.list("news").joinToString("", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><rss version=\"2.0\"><channel><title>Новости</title>", "</channel></rss>") { n ->
            "<item>" + listOf("title", "link", "description", "pubDate").joinToString("") { "<$it>${esc(n.str(it))}</$it>" } + "</item>"
        })
    }
}

private const val NEARBY_METRES = 300.0

private fun Backend.throughStation(stationId: Long) =
    lines.map { it to stopIndex(it, stationId) }.filter { it.second >= 0 }

private fun Backend.arrival(route: JsonObject, index: Int, time: java.time.LocalDateTime): Map<String, Any?> {
    val station = stops(route)[index]
    return mapOf("routeId" to route.long("id"), "routeName" to route.str("name"), "type" to route.int("type"),
        "stationId" to station.long("id"), "stationName" to station.str("name"), "time" to date(time))
}

private fun Backend.nearest(lat: Double, lng: Double) = stations.minBy { metres(lat, lng, it.dbl("lat"), it.dbl("lng")) }

/** A ride on [route] from one station to a later one; its id encodes route and both stations. */
private fun Backend.path(route: JsonObject, fromId: Long, toId: Long): Map<String, Any?>? {
    val (from, to) = stopIndex(route, fromId) to stopIndex(route, toId)
    if (from < 0 || to <= from) return null
    val offsets = offsets(route)
    val departure = nextTimes(route, from, 1).firstOrNull() ?: return null
    val minutes = offsets[to] - offsets[from]
    return mapOf("pathId" to route.long("id") * 1_000_000 + fromId * 1000 + toId,
        "startName" to station(fromId).str("name"), "endName" to station(toId).str("name"), "routes" to listOf(route.str("name")),
        "duration" to minutes.toInt(), "arrivalTime" to date(departure.plusMinutes(minutes)))
}
