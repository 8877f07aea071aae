// A plain stand-in for the Yandex MapKit map SDK (not served): the process check it offers.
package com.yandex.runtime

import android.app.ActivityManager
import android.content.Context
import android.os.Process

object Runtime {

    // The main process is the one named after the package; other processes carry a ":suffix".
    @JvmStatic
    fun isMainProcess(context: Context): Boolean {
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val name = manager.runningAppProcesses?.firstOrNull { it.pid == Process.myPid() }?.processName
        return name == context.packageName
    }
}
