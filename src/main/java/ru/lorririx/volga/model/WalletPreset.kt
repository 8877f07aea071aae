/*
 * A preset a wallet can be made from (see WalletFromPresetRequest), with amount, price and type.
 */
package ru.lorririx.volga.model

import java.util.Date

data class WalletPreset(
    val id: Long = 0,
    val name: String? = null,
    val amount: Int = 0,
    val price: Int = 0,
    val estimatePeriod: Long = 0,
    val startTime: Date? = null,
    val type: WalletType? = null
)
