/*
 * A screen whose arguments carry the card id as a string under extra_card_id.
 */
package ru.lorririx.volga.ui.cards.replenish

import android.os.Bundle
import base.ScreenBase

class CardReplenishCashActivity : ScreenBase() {

    companion object {
        private const val EXTRA_CARD_ID = "extra_card_id"

        fun buildArgs(cardId: String): Bundle = Bundle().apply { putString(EXTRA_CARD_ID, cardId) }
    }
}
