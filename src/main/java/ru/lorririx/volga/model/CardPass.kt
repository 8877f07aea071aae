/*
 * A pass that can be put on a card, with its id, name and price.
 */
package ru.lorririx.volga.model

data class CardPass(
    val id: Long = 0,
    val name: String = "",
    val price: Int = 0
)
