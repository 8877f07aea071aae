/*
 * Sends the push token to the client API. Each response item is mapped to an empty completion, so
 * the result completes when the API stream completes.
 */
package app.data

import io.reactivex.Completable
import javax.inject.Inject
import javax.inject.Singleton
import ru.lorririx.volga.api.ClientApi
import ru.lorririx.volga.api.request.PushTokenRequest

@Singleton
class PushTokenRepository @Inject constructor(private val clientApi: ClientApi) {

  fun sendPushToken(token: String): Completable {
    return clientApi.sendPushToken(PushTokenRequest(token)).flatMapCompletable {
      Completable.complete()
    }
  }
}
