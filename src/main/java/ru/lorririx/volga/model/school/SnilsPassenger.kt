/*
 * A passenger's id, snils and name; snils and name may be null.
 */
package ru.lorririx.volga.model.school

data class SnilsPassenger(
    val id: Long = 0,
    val snils: String? = null,
    val name: String? = null
)
