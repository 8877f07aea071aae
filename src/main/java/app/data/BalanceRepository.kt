/*
 * Fronts ClientApi for balance, wallets, tariffs and presets, and copies some server answers into
 * the Room DAOs. getBalance, getSingleTariff and getWalletPresets chain the DAO Completables with
 * andThen, so the server data is emitted only after the writes finish, and a failed write ends the
 * stream with that error instead. loadLocalBalance reads back only what getBalance last stored.
 * getPassengerUrl builds its URL locally with Observable.just and makes no request.
 */
package app.data

import app.util.ResourceManager
import app.database.TariffDataAccess
import app.database.TariffEntity
import app.database.WalletDataAccess
import app.database.WalletEntity
import app.database.WalletPresetDataAccess
import app.database.WalletPresetEntity
import io.reactivex.Completable
import io.reactivex.Observable
import ru.datapax.mosobl.R
import ru.lorririx.volga.api.ClientApi
import ru.lorririx.volga.api.request.AddWalletRequest
import ru.lorririx.volga.api.request.AmountRequest
import ru.lorririx.volga.api.request.LoginRequest
import ru.lorririx.volga.model.Balance
import ru.lorririx.volga.model.Location
import ru.lorririx.volga.model.Replenishment
import ru.lorririx.volga.model.Tariff
import ru.lorririx.volga.model.UrlResponse
import ru.lorririx.volga.model.Wallet
import ru.lorririx.volga.model.WalletPreset
import ru.lorririx.volga.model.WalletType
import ru.lorririx.volga.model.auth.AccountEntity
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The class holds no mutable state of its own; everything it keeps lives in the three DAOs and the
 * resource strings.
 */
@Singleton
class BalanceRepository @Inject constructor(
  private val clientApi: ClientApi,
  private val walletDao: WalletDataAccess,
  private val tariffDao: TariffDataAccess,
  private val presetDao: WalletPresetDataAccess,
  private val rm: ResourceManager
) {

  /** The passenger's web page for a route and stop, signed with the account's token. */
  fun getPassengerUrl(account: AccountEntity, routeId: Long, stopId: Int): Observable<UrlResponse> =
    Observable.just(UrlResponse("${rm.getString(R.string.client_api_url)}passenger?route_id=$routeId&stop_id=$stopId&token=${account.authToken}"))

  /**
   * Passed through from the server unchanged; nothing is stored locally.
   */
  fun getCashReplenishments(): Observable<List<Replenishment>> = clientApi.getCashReplenishments()

  /** The tariffs from the server are kept in TariffDao. */
  fun getSingleTariff(tariffId: Long): Observable<Tariff> =
    clientApi.getTariffs(null).flatMap { tariffs ->
      tariffDao.insertAll(tariffs.map { TariffEntity(it.id, it.cashPrice, it.cardPrice, it.locationId) })
        .andThen(Observable.just(tariffs.first { it.id == tariffId }))
    }

  /** The presets from the server replace the stored ones (of the location, when given). */
  fun getWalletPresets(categories: List<Int>, locationId: Long?): Observable<List<WalletPreset>> =
    clientApi.getWalletsPreset(categories.joinToString(","), locationId).flatMap { presets ->
      (if (locationId == null) presetDao.deleteAll() else presetDao.deleteByLocationId(locationId))
        .andThen(presetDao.insertAll(presets.map { WalletPresetEntity(it.id, it.name, it.amount, it.price, it.estimatePeriod, it.startTime, it.type) }))
        .andThen(Observable.just(presets))
    }

  /**
   * The UrlResponse is passed on unchanged and no local wallet is updated; the stored amounts
   * change only on the next getBalance.
   */
  fun replenish(userId: Long, amount: Int): Observable<UrlResponse> =
    clientApi.replenishWallet(userId, AmountRequest(amount))

  /**
   * Locations are not cached; each call goes to the server.
   */
  fun getLocations(): Observable<List<Location>> = clientApi.getLocations()

  /**
   * Wallet types are not cached either.
   */
  fun getWalletTypes(): Observable<List<WalletType>> = clientApi.getWalletTypes()

  /**
   * The new wallet is not written to the wallet table, so loadLocalBalance misses it until
   * getBalance runs again.
   */
  fun addWallet(walletTypeId: Int): Observable<Wallet> = clientApi.addWallet(AddWalletRequest(walletTypeId))

  /**
   * Calls the same replenishWallet endpoint as replenish, passing the wallet id where replenish
   * passes the user id.
   */
  fun getWalletUrl(walletId: Long, amount: Int): Observable<UrlResponse> =
    clientApi.replenishWallet(walletId, AmountRequest(amount))

  /**
   * ignoreElements drops whatever the server emits, so subscribers see only completion or the
   * error; the stored wallet row stays until the next getBalance replaces the table.
   */
  fun removeWallet(walletId: Long): Completable = clientApi.removeWallet(walletId).ignoreElements()

  /** The balance from the server; its wallets replace the stored ones. */
  fun getBalance(userId: Long): Observable<Balance> =
    clientApi.login(LoginRequest(userId)).flatMap { balance ->
      walletDao.deleteAll()
        .andThen(walletDao.insertAll(balance.wallets.map { WalletEntity(it.id, it.name, it.amount, it.estimateTime, it.startTime, it.time, it.type, it.meta) }))
        .andThen(Observable.just(balance))
    }

  /**
   * Same as getBalance: it asks the server again and replaces every stored wallet.
   */
  fun refreshBalance(userId: Long): Observable<Balance> = getBalance(userId)

  /** The stored wallets as a balance without tickets. */
  fun loadLocalBalance(): Observable<Balance> =
    walletDao.getAll()
      .map { entities -> Balance(entities.map { Wallet(it.id, it.name, it.amount, it.estimateTime, it.startTime, it.time, it.type, it.meta) }) }
      .toObservable()
}
