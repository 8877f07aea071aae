// A stand-in for the app's transit back end: sign-up (codes go to the console as the SMS gateway
// would send them), per-passenger wallets, rides and tickets, transport cards and school passes.
package backend

import com.google.gson.JsonObject
import java.util.Date
import java.util.UUID

fun Backend.passengers() {
    on("POST", "/v2/registration") { c ->
        val phone = c.body.str("phone")
        if (!phone.matches(Regex("\\+?\\d{10,12}"))) throw ApiError(400, 2, "Неверный номер телефона")
        val code = (1000..9999).random().toString()
        codes[phone] = code
        println("SMS to $phone: Код для входа $code")
        JsonObject()
    }
    on("POST", "/v2/approve") { c ->
        val phone = c.body.str("phone")
        if (codes[phone] == null || codes[phone] != c.body.str("code")) throw ApiError(400, 3, "Неверный код")
        codes.remove(phone)
        val user = users.find { it.phone == phone } ?: User(id(), phone).also { users += it }
        user.token = UUID.randomUUID().toString()
        mapOf("userId" to user.id, "authToken" to user.token)
    }
    on("POST", "/api/passengers/login") { c -> c.me().let { mapOf("wallets" to it.wallets, "tickets" to it.tickets) } }
    on("POST", "/api/passengers/delete") { c -> users.remove(c.me()); JsonObject() }
    on("POST", "/api/passengers/notification-token") { c -> c.me().pushToken = c.body.str("token"); JsonObject() }

    on("GET", "/api/wallets/types") { walletTypes }
    on("GET", "/api/wallets/presets") { c ->
        val categories = Regex("\\d+").findAll(c.q("wallet_categories")).map { it.value.toInt() }.toList()
        val location = c.header("X-Location-ID")
        presets.filter { p -> p.getAsJsonObject("type").let { it.int("categoryId") in categories && (location == null || it.str("locationId") == location) } }
    }
    on("GET", "/api/wallet-types/{id}/presets") { c -> presets.filter { it.str("_type") == c.path[0] } }
    on("POST", "/api/wallets") { c ->
        val type = walletType(c.body.int("walletTypeId"))
        JsonObject().set("id", id()).set("name", type.str("name")).set("amount", 0).set("time", Date()).set("type", type)
            .also { c.me().wallets += it }
    }
    on("DELETE", "/api/wallets/{id}") { c -> c.me().wallets.remove(wallet(c.me(), c.path[0].toLong())); JsonObject() }
    on("POST", "/api/wallets/{id}/amount") { c ->
        val (user, amount) = c.me() to positive(c.body.int("amount"))
        // The id is a wallet's, or the passenger's own for the main (first) wallet.
        val wallet = if (c.path[0].toLong() == user.id) user.wallets.firstOrNull() ?: notFound("Кошелёк не найден") else wallet(user, c.path[0].toLong())
        payment {
            wallet.set("amount", wallet.int("amount") + amount)
            user.operations.add(0, operation(amount, "Пополнение: ${wallet.str("name")}"))
        }
    }
    on("GET", "/api/passenger") { c ->
        // The passenger's payment page for a ride (billing): it stays unpaid.
        val user = users.find { it.token == c.q("token") } ?: throw ApiError(401, 401, "Требуется вход")
        val (route, station) = line(c.q("route_id").toLong()) to station(c.q("stop_id").toLong())
        Page("Оплата проезда для ${user.phone}: маршрут ${route.str("name")}, остановка ${station.str("name")}. Ожидает оплаты")
    }
    on("POST", "/api/wallet-history") { c -> c.me().operations.page(c.q("page").toInt(), c.q("limit").toInt()) }
    on("GET", "/api/tickets") { c -> c.me().tickets.page(c.q("page").toInt(), c.q("limit").toInt()) }

    on("POST", "/api/tickets/checkout-multiple") { c ->
        val vehicle = vehicle(c.body.str("vehicleId"))
        val route = line(vehicle.long("routeId"))
        val stops = stops(route)
        val current = c.body.value("currentStationId")?.let { station(it.asLong) }
            ?: stops.find { it.str("name") == vehicle.str("fromStation") } ?: stops.first()
        val here = stopIndex(route, current.long("id"))
        if (!vehicle.get("_sells").asBoolean || here !in 0 until stops.lastIndex)
            throw ApiError(400, 13, "Этот транспорт не продаёт проезд от этой остановки", mapOf("route" to route, "currentStation" to current))
        val end = c.body.value("endStationId")?.let { station(it.asLong) } ?: stops.last()
        if (stopIndex(route, end.long("id")) <= here) throw ApiError(400, 14, "Остановка выхода не по пути")
        val tariff = tariff(route.long("_tariff"))
        val price = mapOf("id" to tariff.long("id"), "amount" to tariff.int("cardPrice"))
        val payments = c.user?.wallets.orEmpty().map { listOf(mapOf("price" to price, "wallet" to it)) }
        List(c.body.int("ticketAmount").coerceAtLeast(1)) {
            mapOf("route" to route, "currentStation" to current, "endStation" to end, "payments" to payments)
        }
    }
    on("POST", "/api/tickets/buy-multiple") { c ->
        val user = c.me()
        val route = line(vehicle(c.body.str("vehicleId")).long("routeId"))
        // One ticket per ride; each ride is paid by the listed prices, each from a wallet.
        val rides = c.body.list("payments").map { ride ->
            ride.list("paymentIds").map { p ->
                val tariff = tariff(p.long("priceId"))
                val walletId = p.value("walletId")?.asLong ?: throw ApiError(402, 21, "Оплата банковской картой не проведена")
                val wallet = wallet(user, walletId)
                val cost = if (wallet.getAsJsonObject("type").int("categoryId") == 1) tariff.int("cardPrice")
                    else wallet.getAsJsonObject("type").int("pricePerItem")
                Triple(tariff, wallet, cost)
            }
        }
        rides.flatten().groupBy { it.second }.forEach { (wallet, charges) ->
            if (charges.sumOf { it.third } > wallet.int("amount")) throw ApiError(400, 7, "Недостаточно средств: ${wallet.str("name")}")
        }
        rides.map { charges ->
            charges.forEach { (_, wallet, cost) ->
                wallet.set("amount", wallet.int("amount") - cost)
                user.operations.add(0, operation(-cost, "Проезд, маршрут ${route.str("name")}"))
            }
            JsonObject().set("id", id()).set("time", Date()).set("price", charges.sumOf { it.first.int("cardPrice") })
                .set("routeName", route.str("name")).also { user.tickets.add(0, it) }
        }
    }
}

fun Backend.cardsAndSchool() {
    on("GET", "/cards/cards") { c -> cards.filter { it.value("_phone")?.asString == c.q("phone_number") } }
    on("POST", "/cards/cards/tk") { c ->
        val (phone, pan) = c.body.str("phone") to c.body.str("pan").filter(Char::isDigit)
        val card = cards.find { it.str("number") == pan } ?: notFound("Карта не найдена")
        if (card.value("_phone")?.asString.let { it != null && it != phone }) throw ApiError(409, 5, "Карта привязана к другому номеру")
        card.set("_phone", phone)
    }
    on("GET", "/cards/cards/{id}") { c -> card(c.path[0]) }
    on("DELETE", "/cards/cards/{id}") { c -> card(c.path[0]).remove("_phone"); JsonObject() }
    on("PUT", "/cards/cards/{id}/unlock") { c -> card(c.path[0]).set("isBlocked", false) }
    on("PUT", "/cards/cards/{id}/replenish") { c ->
        val (card, amount) = card(c.path[0]) to positive(c.body.int("amount"))
        payment {
            card.set("balance", card.int("balance") + amount)
            cardOps.getOrPut(card.str("id")) { mutableListOf() }.add(0, operation(amount, "Пополнение карты"))
        }
    }
    on("GET", "/cards/cards/{id}/transactions") { c ->
        cardOps[card(c.path[0]).str("id")].orEmpty().page(c.q("page").toInt(), c.q("pagesize").toInt())
    }
    on("POST", "/cards/cards/bank") { c ->
        val phone = c.body.str("phone")
        payment { cards += JsonObject().set("id", id().toString()).set("number", "Банковская карта").set("type", "bank").set("balance", 0).set("isBlocked", false).set("_phone", phone) }
    }
    on("GET", "/cards/services/{id}") { c ->
        card(c.path[0])
        seed.list("cardPasses").filter { p -> c.header("X-Location-ID")?.let { p.str("_location") == it } ?: true }
    }
    on("POST", "/cards/services/{id}") { c ->
        val card = card(c.path[0])
        val pass = seed.list("cardPasses").find { it.long("id") == c.body.long("passId") } ?: notFound("Проездной не найден")
        payment {
            card.set("passName", pass.str("name"))
            cardOps.getOrPut(card.str("id")) { mutableListOf() }.add(0, operation(pass.int("price"), "Покупка: ${pass.str("name")}"))
        }
    }

    on("GET", "/school/snils-passengers/pending") { c -> seed.list("snilsPending").filter { it.str("_phone") == c.me().phone } }
    on("POST", "/school/snils-passenger/code") { c ->
        val binding = seed.list("snilsPending").find { it.long("id") == c.body.long("id") && it.str("_phone") == c.me().phone }
            ?: notFound("Привязка не найдена")
        mapOf("code" to (100000..999999).random().toString()).also { binding.set("_code", it["code"]) }
    }
}

private fun Backend.wallet(user: User, id: Long) = user.wallets.find { it.long("id") == id } ?: notFound("Кошелёк не найден")
private fun Backend.card(id: String) = cards.find { it.str("id") == id && it.value("_phone") != null } ?: notFound("Карта не найдена")
private fun Backend.operation(amount: Int, description: String) =
    JsonObject().set("id", id()).set("amount", amount).set("time", Date()).set("description", description)
private fun positive(amount: Int) = amount.takeIf { it > 0 } ?: throw ApiError(400, 6, "Сумма должна быть больше нуля")
