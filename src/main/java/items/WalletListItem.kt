package items

import ru.lorririx.volga.model.Wallet
import ru.lorririx.volga.model.WalletPreset

/**
 * A pass offered by preset, with the user's wallet of the same type when there is one.
 */
data class WalletListItem(
    val preset: WalletPreset,
    val wallet: Wallet?
)
