/*
 * Bound service whose onBind returns the binder of a new AccountAuthenticator each time.
 */
package ru.lorririx.volga.services.auth

import android.app.Service
import android.content.Intent
import android.os.IBinder

class AuthenticatorService : Service() {

    override fun onBind(intent: Intent): IBinder {
        return AccountAuthenticator(this).iBinder
    }

}
