/*
 * Handles wallet and balance actions for the signed-in user: adding and removing wallets, reading
 * the balance, caching the phone and gating the intro tutorial. Balance calls first resolve the
 * current user id through AuthInteractor and then query the repository. getBalance routes failures
 * through AuthInteractor.withLocalFallback with a locally stored balance as the alternative.
 * getRemoteBalance has no such fallback. The intro check reads and writes one preference key.
 */
package app.interactors

import app.cashback.CashBackProvider
import app.data.BalanceRepository
import app.data.PrefsStore
import app.util.ResourceManager
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject
import ru.lorririx.volga.model.Balance
import ru.lorririx.volga.model.Location
import ru.lorririx.volga.model.UrlResponse
import ru.lorririx.volga.model.WalletType
import ru.lorririx.volga.model.auth.AccountEntity
import ru.datapax.mosobl.R

class WalletInteractor @Inject constructor(
    private val authInteractor: AuthInteractor,
    private val repository: BalanceRepository,
    private val cashBackProvider: CashBackProvider,
    private val prefRepository: PrefsStore,
    private val rm: ResourceManager
) {


    /**
     * Creates a wallet of the card type taken from resources, then asks for a URL for the id of
     * the newly created wallet.
     */
    fun addWallet(): Observable<UrlResponse> {
        return repository.addWallet(WalletType.getWalletCardType(rm))
            .flatMap { repository.getWalletUrl(it.id, 100) }
            .subscribeOn(Schedulers.io())
    }

    /**
     * Errors from resolving the user or loading the balance go to withLocalFallback, given a local
     * source that emits an empty Balance() when nothing is stored.
     */
    fun getBalance(): Observable<Balance> {
        return authInteractor.currentUserId()
            .flatMapObservable { repository.getBalance(it) }
            .onErrorResumeNext(Function<Throwable, ObservableSource<out Balance>> { e ->
                AuthInteractor.withLocalFallback(e) { loadLocalBalance().defaultIfEmpty(Balance()) }
            })
            .subscribeOn(Schedulers.io())
    }

    fun getLocations(): Observable<List<Location>> {
        return repository.getLocations()
            .subscribeOn(Schedulers.io())
    }

    fun getWalletTypes(): Observable<List<WalletType>> {
        return repository.getWalletTypes()
            .subscribeOn(Schedulers.io())
    }

    fun loadLocalBalance(): Observable<Balance> {
        return repository.loadLocalBalance()
            .subscribeOn(Schedulers.io())
    }

    fun removeWallet(walletId: Long): Completable {
        return repository.removeWallet(walletId)
            .subscribeOn(Schedulers.io())
    }

    /**
     * Uses refreshBalance and has no local fallback, so errors reach the subscriber.
     */
    fun getRemoteBalance(): Observable<Balance> {
        return authInteractor.currentUserId()
            .flatMapObservable { repository.refreshBalance(it) }
            .subscribeOn(Schedulers.io())
    }

    fun cacheUserPhone(): Completable {
        return authInteractor.currentUser().flatMapCompletable { acc: AccountEntity ->
            Completable.defer {
                cashBackProvider.setPhone(acc.phone)
                Completable.complete()
            }
        }
    }

    fun showIntroIfNeeded(): Maybe<Unit> {
        // The stored version defaults to 0 when absent.
        return prefRepository.observeInt(PREF_KEY_INTRO_VERSION, 0).flatMapMaybe { prefValue ->
            val version = rm.getInteger(R.integer.tutorial_intro_version)
            // Stored 0 with resource version 2 saves 2 and emits Unit; a later check reads 2 and
            // completes empty, so the intro is signalled once per version.
            if (prefValue < version) {
                prefRepository.saveInt(PREF_KEY_INTRO_VERSION, version).andThen(Maybe.just(Unit))
            } else {
                Maybe.empty()
            }
        }
    }

    companion object {
        private const val PREF_KEY_INTRO_VERSION = "intro_version"
    }
}
