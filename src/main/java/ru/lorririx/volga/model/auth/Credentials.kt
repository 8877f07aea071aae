/*
 * A user id and auth token pair, both empty by default.
 */
package ru.lorririx.volga.model.auth

data class Credentials(
    val userId: Long = 0,
    val authToken: String = ""
)
