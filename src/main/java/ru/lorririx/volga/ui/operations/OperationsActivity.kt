/*
 * An operations screen with no body here; buildArgs packs a Balance, which may be null, under
 * EXTRA_BALANCE.
 */
package ru.lorririx.volga.ui.operations

import android.os.Bundle
import base.ScreenBase
import ru.lorririx.volga.model.Balance

class OperationsActivity : ScreenBase() {

    companion object {
        private const val EXTRA_BALANCE = "extra_balance"

        fun buildArgs(balance: Balance?): Bundle = Bundle().apply { putParcelable(EXTRA_BALANCE, balance) }
    }
}
