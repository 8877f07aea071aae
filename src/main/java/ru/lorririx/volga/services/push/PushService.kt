/*
 * Handles Firebase Cloud Messaging callbacks. Incoming messages go straight to the injected
 * PushProcessorFactory. A refreshed token is saved and then sent through PushTokenInteractor.
 * Dependencies are injected in onCreate before super.onCreate, so they are set before any callback
 * uses them.
 */
package ru.lorririx.volga.services.push

import android.util.Log
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import dagger.android.AndroidInjection
import app.interactors.PushTokenInteractor
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import javax.inject.Inject
import processors.PushProcessorFactory
import repository.PushRepository

class PushService : FirebaseMessagingService() {

    @Inject lateinit var pushProcessorFactory: PushProcessorFactory
    @Inject lateinit var interactor: PushTokenInteractor
    @Inject lateinit var repository: PushRepository

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        pushProcessorFactory.process(remoteMessage)
    }

    companion object {
        private const val TAG = "PushService"
    }

    override fun onCreate() {
        // Injection has to come first, because the lateinit fields throw if read before they are
        // set.
        AndroidInjection.inject(this)
        super.onCreate()
    }

    override fun onNewToken(token: String) {
        // andThen starts sending only after saving completes, and a failure in either step reaches
        // ErrorLogger, where it is only logged.
        interactor.saveToken(token)
                .andThen(interactor.sendStoredToken())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(EmptyAction, ErrorLogger)
    }

    /**
     * Completion needs no action; the subscription exists only to run the chain.
     */
    private object EmptyAction : Action {
        override fun run() {}
    }

    private object ErrorLogger : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            Log.e(TAG, t.message, t)
        }
    }
}
