// A plain stand-in for the Yandex MapKit map SDK (not served): it only keeps the API key.
package com.yandex.mapkit

import android.content.Context

object MapKitFactory {

    private var apiKey: String? = null

    @JvmStatic
    fun setApiKey(key: String) {
        apiKey = key
    }

    @JvmStatic
    fun initialize(context: Context) {
        checkNotNull(apiKey) { "setApiKey must be called before initialize" }
    }
}
