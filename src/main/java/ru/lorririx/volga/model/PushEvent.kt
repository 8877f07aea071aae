/*
 * A push message's type and its string data, which is empty when absent.
 */
package ru.lorririx.volga.model

data class PushEvent(
    val type: String? = null,
    val data: Map<String, String> = emptyMap()
)
