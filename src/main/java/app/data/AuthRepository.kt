package app.data

import android.accounts.Account
import android.accounts.AccountManager
import android.content.Context
import android.os.Bundle
import app.util.ResourceManager
import io.reactivex.Observable
import io.reactivex.Single
import ru.datapax.mosobl.R
import ru.lorririx.volga.api.AuthApi
import ru.lorririx.volga.api.request.RegisterApproveRequest
import ru.lorririx.volga.api.request.RegisterRequest
import ru.lorririx.volga.model.auth.AccountEntity
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The signed-in user is the app's account in AccountManager: its name is the phone, the user id
 * is kept in its user data and the token as its auth token.
 */
@Singleton
class AuthRepository @Inject constructor(
  context: Context,
  private val authApi: AuthApi,
  rm: ResourceManager
) {

  private val accountManager = AccountManager.get(context)
  private val accountType = rm.getString(R.string.account_type)
  // The phone of the last register call, which the code confirms.
  private var phone = ""

  val account: AccountEntity?
    get() = accountManager.getAccountsByType(accountType).firstOrNull()?.let {
      AccountEntity(
        accountManager.getUserData(it, KEY_USER_ID).toLong(),
        it.name,
        accountManager.peekAuthToken(it, accountType).orEmpty(),
        it.type
      )
    }

  fun isAuthorized(): Single<Boolean> = Single.fromCallable { account != null }

  fun register(phone: String): Observable<Unit> =
    authApi.register(RegisterRequest(phone)).doOnNext { this.phone = phone }

  fun confirmAuth(code: String): Observable<AccountEntity> =
    authApi.registerApprove(RegisterApproveRequest(phone, code)).map { credentials ->
      accountManager.getAccountsByType(accountType).forEach { accountManager.removeAccountExplicitly(it) }
      val account = Account(phone, accountType)
      accountManager.addAccountExplicitly(account, null, Bundle().apply { putString(KEY_USER_ID, credentials.userId.toString()) })
      accountManager.setAuthToken(account, accountType, credentials.authToken)
      AccountEntity(credentials.userId, phone, credentials.authToken, accountType)
    }

  private companion object {
    const val KEY_USER_ID = "user_id"
  }
}
