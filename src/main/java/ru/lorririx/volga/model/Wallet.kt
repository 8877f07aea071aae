/*
 * A wallet with its amount, times, type and card meta. Both Wallet and Meta are Serializable, so
 * Balance can write the wallet list whole.
 */
package ru.lorririx.volga.model

import java.io.Serializable
import java.util.Date

data class Wallet(
    val id: Long = 0,
    val name: String? = null,
    val amount: Int = 0,
    val estimateTime: Date? = null,
    val startTime: Date? = null,
    val time: Date? = null,
    val type: WalletType? = null,
    val meta: Meta? = null
) : Serializable {

    data class Meta(
        val cardPan: String? = null,
        val cardType: String? = null,
        val merchantId: String? = null,
        val gateway: String? = null
    ) : Serializable
}
