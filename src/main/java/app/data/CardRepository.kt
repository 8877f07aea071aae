/*
 * Passes card calls through to CardsApi and keeps the last card list in memory for the "Local"
 * readers. Only getCards writes that list, on each emission, so the local readers see what the
 * last successful getCards returned. Adding, removing, unblocking or topping up a card does not
 * touch it.
 */
package app.data

import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Observable
import ru.lorririx.volga.api.CardsApi
import ru.lorririx.volga.api.request.AddCardPassRequest
import ru.lorririx.volga.api.request.AddCardReqeuest
import ru.lorririx.volga.api.request.AmountRequest
import ru.lorririx.volga.model.Card
import ru.lorririx.volga.model.CardOperation
import ru.lorririx.volga.model.CardPass
import ru.lorririx.volga.model.UrlResponse
import javax.inject.Inject
import javax.inject.Singleton

/** Cards from CardsApi; the last list received is kept in memory as the local source. */
@Singleton
class CardRepository @Inject constructor(private val cardsApi: CardsApi) {

  /**
   * Null until getCards first emits; each emission replaces the whole list.
   */
  private var cards: List<Card>? = null

  fun getCards(phone: String): Observable<List<Card>> = cardsApi.getCards(phone).doOnNext { cards = it }

  /**
   * Maybe.fromCallable completes empty when the callable returns null, so before any getCards this
   * observable completes with no item rather than an error.
   */
  fun getCardsLocal(): Observable<List<Card>> = Maybe.fromCallable<List<Card>> { cards }.toObservable()

  fun getCard(cardId: String): Observable<Card> = cardsApi.getCard(cardId)

  /**
   * Also completes empty when the list is cached but holds no card with this id; the cached list
   * is searched by exact id match.
   */
  fun getCardLocal(cardId: String): Observable<Card> =
    Maybe.fromCallable<Card> { cards?.firstOrNull { it.id == cardId } }.toObservable()

  /**
   * The new card is not added to the cached list.
   */
  fun addCard(phone: String, pan: String, cvv: String): Observable<Card> =
    cardsApi.addTransportCard(AddCardReqeuest(phone, pan, cvv))

  /**
   * Only the phone goes into the request here, unlike addCard, which also sends pan and cvv.
   */
  fun getPaymentUrl(phone: String): Observable<UrlResponse> = cardsApi.addBankCard(AddCardReqeuest(phone))

  fun replenishCard(cardId: String, amount: Int): Observable<UrlResponse> =
    cardsApi.replenishCard(cardId, AmountRequest(amount))

  /**
   * ignoreElements drops any server reply; the removed card stays in the cached list until
   * getCards runs again.
   */
  fun removeCard(cardId: String): Completable = cardsApi.removeCard(cardId).ignoreElements()

  fun getCardOperations(cardId: String, page: Int, pageSize: Int): Observable<List<CardOperation>> =
    cardsApi.getCardOperations(cardId, page, pageSize)

  fun getPresetPasses(cardId: String, locationId: Long?): Observable<List<CardPass>> =
    cardsApi.getPresetPasses(cardId, locationId)

  fun buyPass(cardId: String, passId: Long): Observable<UrlResponse> =
    cardsApi.buyPass(cardId, AddCardPassRequest(passId))

  fun unBlockCard(cardId: String): Observable<Card> = cardsApi.unBlockCard(cardId)
}
