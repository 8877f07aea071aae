/*
 * A top-up option with its id, name and amount.
 */
package ru.lorririx.volga.model

data class Replenishment(
    val id: Long = 0,
    val name: String = "",
    val amount: Int = 0
)
