/*
 * An alert with id, title and text, each with a default value.
 */
package ru.lorririx.volga.model

data class Alert(
    val id: Long = 0,
    val title: String = "",
    val text: String = ""
)
