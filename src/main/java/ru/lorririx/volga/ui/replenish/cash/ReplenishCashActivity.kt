/*
 * A cash top-up screen with no body here; buildArgs stores the amount as a long under
 * EXTRA_AMOUNT.
 */
package ru.lorririx.volga.ui.replenish.cash

import android.os.Bundle
import base.ScreenBase

class ReplenishCashActivity : ScreenBase() {

    companion object {
        private const val EXTRA_AMOUNT = "extra_amount"

        fun buildArgs(amount: Long): Bundle = Bundle().apply { putLong(EXTRA_AMOUNT, amount) }
    }
}
