/*
 * A ride screen with no body here; buildArgs stores the fromSource string under EXTRA_SOURCE.
 */
package ru.lorririx.volga.ui.ride

import android.os.Bundle
import base.ScreenBase

class RideActivity : ScreenBase() {

    companion object {
        private const val EXTRA_SOURCE = "extra_source"

        fun buildArgs(fromSource: String): Bundle = Bundle().apply { putString(EXTRA_SOURCE, fromSource) }
    }
}
