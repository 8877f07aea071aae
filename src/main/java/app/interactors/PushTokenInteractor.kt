/*
 * Keeps the push token in preferences and sends it to the backend for authorized users, notifying
 * the cashback provider after a successful send step. syncToken sends the stored token, or, when
 * none is stored, asks Firebase for one, saves it and sends it. sendStoredToken only sends a token
 * that is already present. saveToken writes the same preference key that both of those paths read.
 */
package app.interactors

import app.data.AuthRepository
import app.data.PrefsStore
import app.data.PushTokenRepository
import app.cashback.CashBackProvider
import com.google.firebase.iid.FirebaseInstanceId
import events.PushEventBus
import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject
import ru.lorririx.volga.model.PushEvent

class PushTokenInteractor @Inject constructor(private val authRepository: AuthRepository,
                                              private val pushRepository: PushTokenRepository,
                                              private val prefRepository: PrefsStore,
                                              private val cashBackProvider: CashBackProvider,
                                              private val pushEventBus: PushEventBus) {

    fun syncToken() =
        prefRepository.observeString(PREF_PUSH_TOKEN)
            .flatMapCompletable {
                // An empty stored value leads to a Firebase lookup instead of a send.
                if (it.isEmpty()) {
                    refreshPushToken()
                } else {
                    sendTokenInternal(it)
                }
            }

    fun saveToken(token: String) = prefRepository.saveString(PREF_PUSH_TOKEN, token)

    fun sendStoredToken() =
        prefRepository.observeString(PREF_PUSH_TOKEN)
            .filter { it.isNotEmpty() }
            .flatMapCompletable { sendTokenInternal(it) }

    fun confirmAuth(code: String) =
        authRepository.confirmAuth(code)

    fun sendEvent(event: PushEvent) =
        pushEventBus.sendEvent(event)

    private fun refreshPushToken() =
        Completable.defer {
            // The Firebase task finishes later, so this Completable completes at once. The save
            // and send then run in a detached subscription whose errors are ignored.
            FirebaseInstanceId.getInstance().instanceId
                .addOnSuccessListener {
                    val token = it.token
                    prefRepository.saveString(PREF_PUSH_TOKEN, token)
                        .andThen(sendTokenInternal(token))
                        .subscribe({}, {})
                }

            Completable.complete()
        }.subscribeOn(Schedulers.io())

    /**
     * When isAuthorized yields false, the network send is skipped but onTokenSent still runs; an
     * error from isAuthorized or the send prevents onTokenSent.
     */
    private fun sendTokenInternal(token: String) =
        authRepository.isAuthorized()
            .flatMapCompletable {
                if (it) pushRepository.sendPushToken(token) else Completable.complete()
            }.andThen(Completable.fromAction { cashBackProvider.onTokenSent(token) })
            .subscribeOn(Schedulers.io())

    companion object {
        private const val PREF_PUSH_TOKEN = "pref_push_token"
    }
}
