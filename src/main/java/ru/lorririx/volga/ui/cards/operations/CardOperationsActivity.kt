/*
 * A screen whose arguments carry a Card as a Parcelable under a single key.
 */
package ru.lorririx.volga.ui.cards.operations

import android.os.Bundle
import base.ScreenBase
import ru.lorririx.volga.model.Card

class CardOperationsActivity : ScreenBase() {

    companion object {
        private const val EXTRA_CARD = "extra_card"

        fun buildArgs(card: Card): Bundle = Bundle().apply { putParcelable(EXTRA_CARD, card) }
    }
}
