/*
 * A stored wallet; AppDatabase keeps type in the wt_ columns, meta in meta_ columns, dates as
 * nullable INTEGERs.
 */
package app.database

import java.util.Date
import ru.lorririx.volga.model.Wallet
import ru.lorririx.volga.model.WalletType

data class WalletEntity(
    val id: Long,
    val name: String?,
    val amount: Int,
    val estimateTime: Date?,
    val startTime: Date?,
    val time: Date?,
    val type: WalletType?,
    val meta: Wallet.Meta?
)
