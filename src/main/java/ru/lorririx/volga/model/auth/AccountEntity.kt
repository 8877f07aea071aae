/*
 * A signed-in account: user id, phone, auth token and type.
 */
package ru.lorririx.volga.model.auth

data class AccountEntity(
    val userId: Long,
    val phone: String,
    val authToken: String,
    val type: String
)
