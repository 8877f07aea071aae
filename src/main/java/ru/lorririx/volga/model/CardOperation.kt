package ru.lorririx.volga.model

import java.util.Date

data class CardOperation(
    val id: Long = 0,
    val amount: Int = 0,
    val time: Date? = null,
    val description: String? = null
)
