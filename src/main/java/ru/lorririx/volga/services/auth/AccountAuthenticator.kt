/*
 * Connects the app to the Android account framework. Adding an account, or asking for a token when
 * none is cached, both return an intent for AuthActivity. That intent carries the framework's
 * response object so the activity can report the result later. A token already stored by
 * AccountManager is returned straight from getAuthToken, and every other callback returns null.
 */
package ru.lorririx.volga.services.auth

import android.accounts.AbstractAccountAuthenticator
import android.accounts.Account
import android.accounts.AccountAuthenticatorResponse
import android.accounts.AccountManager
import android.accounts.NetworkErrorException
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import ru.lorririx.volga.ui.auth.AuthActivity

/**
 * The context builds the AuthActivity intents and gives access to AccountManager.
 */
class AccountAuthenticator(private val context: Context) : AbstractAccountAuthenticator(context) {

    @Throws(NetworkErrorException::class)
    override fun addAccount(
            response: AccountAuthenticatorResponse,
            accountType: String,
            authTokenType: String?,
            requiredFeatures: Array<String>?,
            options: Bundle
    ): Bundle {
        val intent = Intent(context, AuthActivity::class.java)
        // The response travels with the intent so AuthActivity can call onRequestContinued and
        // later onResult on it.
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response)

        // KEY_INTENT makes AccountManager launch the intent instead of treating the bundle as a
        // finished result.
        return Bundle().apply {
            putParcelable(AccountManager.KEY_INTENT, intent)
        }
    }

    @Throws(NetworkErrorException::class)
    override fun confirmCredentials(
            response: AccountAuthenticatorResponse,
            account: Account,
            options: Bundle
    ): Bundle? {
        return null
    }

    @Throws(NetworkErrorException::class)
    override fun getAuthToken(
            response: AccountAuthenticatorResponse,
            account: Account,
            authTokenType: String,
            options: Bundle
    ): Bundle {
        // peekAuthToken reads only the cached token and does not call back into this
        // authenticator, so it cannot loop into getAuthToken again.
        val authToken = AccountManager.get(context).peekAuthToken(account, authTokenType)
        // TextUtils.isEmpty treats null and the empty string alike, so both fall through to the
        // sign-in intent.
        if (!TextUtils.isEmpty(authToken)) {
            return Bundle().apply {
                putString(AccountManager.KEY_ACCOUNT_NAME, account.name)
                putString(AccountManager.KEY_ACCOUNT_TYPE, account.type)
                putString(AccountManager.KEY_AUTHTOKEN, authToken)
            }
        }

        // No cached token: ask the user to sign in
        val intent = Intent(context, AuthActivity::class.java)
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response)

        return Bundle().apply {
            putParcelable(AccountManager.KEY_INTENT, intent)
        }
    }

    override fun editProperties(response: AccountAuthenticatorResponse, accountType: String): Bundle? {
        return null
    }

    override fun getAuthTokenLabel(authTokenType: String): String? {
        return null
    }

    @Throws(NetworkErrorException::class)
    override fun hasFeatures(
            response: AccountAuthenticatorResponse,
            account: Account,
            features: Array<String>
    ): Bundle? {
        return null
    }

    @Throws(NetworkErrorException::class)
    override fun updateCredentials(
            response: AccountAuthenticatorResponse,
            account: Account,
            authTokenType: String,
            options: Bundle
    ): Bundle? {
        return null
    }
}
