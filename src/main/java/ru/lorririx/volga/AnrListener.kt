package ru.lorririx.volga

import android.util.Log
import com.mocklets.pluto.ANRListener

// Logs the app-not-responding reports of the debug tool.
class AnrListener : ANRListener {

    override fun onAppNotResponding(exception: Exception) {
        Log.e("AnrListener", "Application not responding", exception)
    }
}
