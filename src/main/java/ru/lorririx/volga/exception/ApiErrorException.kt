package ru.lorririx.volga.exception

import java.io.IOException
import ru.lorririx.volga.model.Route
import ru.lorririx.volga.model.Station

/**
 * An error answer of the back end, its JSON body read into serverError. An IOException, as OkHttp
 * lets interceptors throw only those.
 */
class ApiErrorException(val serverError: ServerError?) : IOException(serverError?.message) {

    data class ServerError(
        val code: Int = 0,
        val message: String? = null,
        val meta: Meta? = null
    )

    data class Meta(
        val route: Route? = null,
        val currentStation: Station? = null
    )
}
