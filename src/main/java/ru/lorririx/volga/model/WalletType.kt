package ru.lorririx.volga.model

import app.util.ResourceManager
import ru.datapax.mosobl.R
import java.io.Serializable

data class WalletType(
    val id: Int = 0,
    val categoryId: Int = 0,
    val name: String? = null,
    val locationId: Long = 0,
    val pricePerItem: Int = 0
) : Serializable {

    companion object {
        /**
         * Categories of the main passes; the school pass is category 3.
         */
        val MAIN_PASS_CATEGORIES: List<Int> = listOf(1, 2)

        /**
         * Id of the wallet type a new card wallet is opened with.
         */
        fun getWalletCardType(rm: ResourceManager): Int = rm.getInteger(R.integer.wallet_card_type)
    }
}
