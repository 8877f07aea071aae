/*
 * Wraps CardRepository calls for the signed-in user's cards, running each on the IO scheduler.
 * Calls that need the user first resolve the phone from AuthInteractor.currentUser() through the
 * small mapper objects, then pass it to the repository. getCards and getCard hand any remote error
 * to AuthInteractor.withLocalFallback along with a local source to fall back on. The other calls
 * take a card id directly and pass errors through.
 */
package app.interactors

import app.data.CardRepository
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import ru.lorririx.volga.model.Card
import ru.lorririx.volga.model.CardOperation
import ru.lorririx.volga.model.CardPass
import ru.lorririx.volga.model.UrlResponse
import ru.lorririx.volga.model.auth.AccountEntity
import javax.inject.Inject

class CardInteractor @Inject constructor(
    private val authInteractor: AuthInteractor,
    private val repository: CardRepository
    ) {

    /**
     * defaultIfEmpty makes an empty local cache emit an empty list rather than complete with no
     * item.
     */
    fun getCards() : Observable<List<Card>> {
        return authInteractor.currentUser().map(CardsPhoneMapper)
            .flatMapObservable { phone -> repository.getCards(phone) }
            .onErrorResumeNext(Function<Throwable, ObservableSource<out List<Card>>> {
                AuthInteractor.withLocalFallback(it) {
                    repository.getCardsLocal().defaultIfEmpty(listOf())
                }
            }).subscribeOn(Schedulers.io())
    }

    /**
     * The card number and code go to the repository as given, together with the phone of the
     * current user.
     */
    fun addCard(pan: String, cvv: String): Observable<Card> {
        return authInteractor.currentUser().map(CardPhoneMapper)
                .flatMapObservable { phone -> repository.addCard(phone, pan, cvv) }
                .subscribeOn(Schedulers.io())
    }

    fun getPaymentUrl(): Observable<UrlResponse> {
        return authInteractor.currentUser().map(UrlPhoneMapper)
                .flatMapObservable { phone -> repository.getPaymentUrl(phone) }
                .subscribeOn(Schedulers.io())
    }

    /**
     * The amount is passed unchanged; this call and the later card-id calls do not need the
     * current user.
     */
    fun replenishCard(cardId: String, amount: Int): Observable<UrlResponse> =
            repository.replenishCard(cardId, amount).subscribeOn(Schedulers.io())

    fun removeCard(cardId: String): Completable =
            repository.removeCard(cardId)
                    .subscribeOn(Schedulers.io())

    /**
     * The local lookup uses the same cardId, and withLocalFallback decides whether it is used.
     */
    fun getCard(cardId: String) : Observable<Card> {
        return repository.getCard(cardId).onErrorResumeNext(Function<Throwable, ObservableSource<out Card>> {
            AuthInteractor.withLocalFallback(it) {
                repository.getCardLocal(cardId)
            }
        }).subscribeOn(Schedulers.io())
    }

    fun getCardOperations(cardId: String, page: Int, pageSize: Int): Observable<List<CardOperation>> =
            repository.getCardOperations(cardId, page, pageSize).subscribeOn(Schedulers.io())

    fun getPresetPasses(cardId: String, serviceId: Long?): Observable<List<CardPass>> =
            repository.getPresetPasses(cardId, serviceId).subscribeOn(Schedulers.io())

    fun buyPass(cardId: String, passId: Long): Observable<UrlResponse> =
            repository.buyPass(cardId, passId).subscribeOn(Schedulers.io())

    fun unblockCard(cardId: String): Observable<Card> =
            repository.unBlockCard(cardId).subscribeOn(Schedulers.io())

    /**
     * Each of the three mappers returns the account's phone, which the repository calls take as
     * their user key.
     */
    object CardsPhoneMapper : Function<AccountEntity, String> {
        override fun apply(t: AccountEntity): String {
            return t.phone
        }
    }

    object CardPhoneMapper : Function<AccountEntity, String> {
        override fun apply(t: AccountEntity): String {
            return t.phone
        }
    }

    object UrlPhoneMapper : Function<AccountEntity, String> {
        override fun apply(t: AccountEntity): String {
            return t.phone
        }
    }
}
