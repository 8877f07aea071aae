package mappers

import items.WalletListItem
import javax.inject.Inject
import ru.lorririx.volga.model.Wallet
import ru.lorririx.volga.model.WalletPreset

class PassMapper @Inject constructor() {

    // One item per preset, with the user's wallet of the preset's type when there is one.
    fun toWalletItems(presets: List<WalletPreset>, wallets: List<Wallet>): List<WalletListItem> =
        presets.map { preset ->
            WalletListItem(preset, wallets.firstOrNull { it.type != null && it.type.id == preset.type?.id })
        }
}
