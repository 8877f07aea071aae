// A plain no-op stand-in for Pluto, an on-device debug tool (not served): its ANR callback.
package com.mocklets.pluto

interface ANRListener {
    fun onAppNotResponding(exception: Exception)
}
