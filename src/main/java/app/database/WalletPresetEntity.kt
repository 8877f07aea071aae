/*
 * A stored preset; type fills the wt_ columns, and estimatePeriod is a required integer.
 */
package app.database

import java.util.Date
import ru.lorririx.volga.model.WalletType

data class WalletPresetEntity(
    val id: Long,
    val name: String?,
    val amount: Int,
    val price: Int,
    val estimatePeriod: Long,
    val startTime: Date?,
    val type: WalletType?
)
