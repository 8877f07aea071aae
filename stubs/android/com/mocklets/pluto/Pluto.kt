// A plain no-op stand-in for Pluto, an on-device debug tool (not served).
package com.mocklets.pluto

import android.content.Context

object Pluto {

    @JvmStatic
    fun initialize(context: Context) {
    }

    @JvmStatic
    fun setANRListener(listener: ANRListener) {
    }
}
