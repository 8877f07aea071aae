/*
 * A stations screen with no body here; buildArgs stores the near flag under EXTRA_NEAR.
 */
package ru.lorririx.volga.ui.station

import android.os.Bundle
import base.ScreenBase

class StationsActivity : ScreenBase() {

    companion object {
        private const val EXTRA_NEAR = "extra_near"

        fun buildArgs(near: Boolean): Bundle = Bundle().apply { putBoolean(EXTRA_NEAR, near) }
    }
}
