/*
 * A ticket; it is Serializable so that Balance can parcel a list of tickets.
 */
package ru.lorririx.volga.model

import java.io.Serializable
import java.util.Date

data class Ticket(
    val id: Long = 0,
    val time: Date? = null,
    val price: Int = 0,
    val routeName: String? = null
) : Serializable
