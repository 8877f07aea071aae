/*
 * Gives the signed-in account as a Single and holds the rule for falling back to local data.
 * currentUser reads AuthRepository.account when subscribed; with no account, checkNotNull throws
 * IllegalStateException inside fromCallable, so the Single fails with that error.
 * withLocalFallback answers only a plain IOException from local; an ApiErrorException, even as an
 * IOException, is passed on.
 */
package app.interactors

import app.data.AuthRepository
import io.reactivex.Observable
import io.reactivex.Single
import ru.lorririx.volga.exception.ApiErrorException
import ru.lorririx.volga.model.auth.AccountEntity
import java.io.IOException
import javax.inject.Inject

/**
 * Not a singleton; it keeps no state, so every instance behaves the same.
 */
class AuthInteractor @Inject constructor(private val authRepository: AuthRepository) {

    fun currentUser(): Single<AccountEntity> =
        Single.fromCallable { checkNotNull(authRepository.account) { "Требуется вход" } }

    fun currentUserId(): Single<Long> = currentUser().map { it.userId }

    companion object {
        /** A network failure is answered from the local source; any other error passes on. */
        fun <T> withLocalFallback(error: Throwable, local: () -> Observable<T>): Observable<T> =
            if (error is IOException && error !is ApiErrorException) local() else Observable.error(error)
    }
}
