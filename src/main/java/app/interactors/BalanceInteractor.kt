/*
 * Wraps balance repository calls for the passenger link, cash replenishments, tariffs, wallet
 * presets and top-ups, and subscribes each one on the RxJava io scheduler. Only the passenger link
 * depends on another call: it first resolves the current user through AuthInteractor.
 */
package app.interactors

import app.data.BalanceRepository
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject
import ru.lorririx.volga.model.UrlResponse
import ru.lorririx.volga.model.WalletType

class BalanceInteractor @Inject constructor(private val authInteractor: AuthInteractor,
                                            private val balanceRepository: BalanceRepository) {

    /**
     * The repository is only queried after currentUser emits a user, and that user is passed along
     * with the route and stop ids.
     */
    fun getUrlForPassenger(routeId: Long, stopId: Int): Observable<UrlResponse> =
        authInteractor.currentUser()
            .flatMapObservable { balanceRepository.getPassengerUrl(it, routeId, stopId) }
            .subscribeOn(Schedulers.io())

    fun getReplenishments() =
        balanceRepository.getCashReplenishments()
            .subscribeOn(Schedulers.io())

    fun getTariff(tariffId: Long) =
        balanceRepository.getSingleTariff(tariffId)
            .subscribeOn(Schedulers.io())

    /**
     * The wallet type is always MAIN_PASS_CATEGORIES, and a null presetId is forwarded as is.
     */
    fun getWalletPresets(presetId: Long?) =
        balanceRepository.getWalletPresets(WalletType.MAIN_PASS_CATEGORIES, presetId)
            .subscribeOn(Schedulers.io())

    fun getReplenishmentUrl(userId: Long, amount: Int) =
        balanceRepository.replenish(userId, amount)
            .subscribeOn(Schedulers.io())
}
