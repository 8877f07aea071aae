/*
 * Tests sign-in through Android's account framework in two ways: by calling AuthenticatorService's
 * binder interface directly, as AccountManager would, and by driving AuthActivity through its
 * phone and code fields. A local Response binder keeps the bundle that each call hands back, so
 * the assertions read it once the call returns. Phone codes and user tokens come from
 * TestSupport's server, and TestSupport.signIn stores an account before a cached token can be
 * peeked.
 */
package ru.lorririx.volga.ui.auth

import android.Manifest
import android.accounts.Account
import android.accounts.AccountAuthenticatorResponse
import android.accounts.AccountManager
import android.accounts.IAccountAuthenticator
import android.accounts.IAccountAuthenticatorResponse
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import android.widget.TextView
import app.screen.Screen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import ru.datapax.mosobl.R
import ru.lorririx.volga.TestSupport
import ru.lorririx.volga.intentOf
import ru.lorririx.volga.services.auth.AuthenticatorService

@RunWith(RobolectricTestRunner::class)
class AuthTest {

    private val app get() = TestSupport.app
    private val type get() = app.getString(R.string.account_type)

    /**
     * Keeps the last bundle passed to onResult. onError turns an authenticator error into a test
     * failure carrying its message, so a failed call does not just leave result null.
     */
    private class Response : IAccountAuthenticatorResponse.Stub() {
        var result: Bundle? = null
        override fun onResult(value: Bundle?) { result = value }
        override fun onRequestContinued() {}
        override fun onError(code: Int, message: String?) { throw AssertionError(message) }
    }

    private fun authenticator(): IAccountAuthenticator {
        // AbstractAccountAuthenticator rejects binder calls from callers that lack
        // ACCOUNT_MANAGER, so the permission is granted before the service is bound.
        shadowOf(app).grantPermissions(Manifest.permission.ACCOUNT_MANAGER)
        // asInterface on a binder from the same process gives the local object, so the calls below
        // run in-process and the .result!! reads expect the bundle to be set by the time each call
        // returns.
        return IAccountAuthenticator.Stub.asInterface(Robolectric.buildService(AuthenticatorService::class.java).create().get().onBind(Intent()))
    }

    // Through AuthenticatorService, addAccount (as AccountManager calls it) and a token-less getAuthToken ask for AuthActivity; a cached token is returned.
    @Test
    fun accountManagerAddAccountAndToken() {
        val auth = authenticator()
        // Null token type and features, as AccountManager passes them for a plain add; the result
        // must be an intent, not an account.
        val added = Response().also { auth.addAccount(it, type, null, null, Bundle()) }.result!!
        val addIntent = added.getParcelable<Intent>(AccountManager.KEY_INTENT)!!
        assertEquals(AuthActivity::class.java.name, addIntent.component!!.className)
        // The intent must carry the caller's response so that AuthActivity can report the new
        // account back.
        assertNotNull(addIntent.getParcelableExtra<AccountAuthenticatorResponse>(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE))
        // This account is not known to AccountManager and has no cached token, so getAuthToken
        // must ask for the activity instead of returning a token.
        val stranger = Account("+70000000000", type)
        val asked = Response().also { auth.getAuthToken(it, stranger, type, Bundle()) }.result!!
        assertNotNull(asked.getParcelable<Intent>(AccountManager.KEY_INTENT)!!.getParcelableExtra<AccountAuthenticatorResponse>(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE))
        // After signIn exactly one account of this type must exist; single() fails otherwise.
        TestSupport.signIn(TestSupport.component(), "+79990000027")
        val account = AccountManager.get(app).getAccountsByType(type).single()
        val token = Response().also { auth.getAuthToken(it, account, type, Bundle()) }.result!!
        // The returned token must be the one AccountManager has cached for the account, not a
        // fresh one.
        assertEquals(AccountManager.get(app).peekAuthToken(account, type), token.getString(AccountManager.KEY_AUTHTOKEN))
        assertEquals("+79990000027", token.getString(AccountManager.KEY_ACCOUNT_NAME))
    }

    /**
     * Builds the intent AccountManager's flow would send: the auth screen with HubScreen as its
     * target, plus the wrapped Response, so the activity's result lands in response.result.
     */
    private fun start(response: Response): AuthActivity {
        val intent = intentOf(Screen.AuthScreen(Screen.HubScreen)).putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, AccountAuthenticatorResponse(response))
        return Robolectric.buildActivity(AuthActivity::class.java, intent).setup().get()
    }

    private fun AuthActivity.enterPhone(phone: String) {
        findViewById<EditText>(R.id.phoneInput).setText(phone)
        findViewById<TextView>(R.id.phoneButton).performClick()
        // Waits until the label mentions the phone, that is, until the server has accepted it and
        // the code step is shown; enterCode relies on being called after this.
        TestSupport.idleUntil { findViewById<TextView>(R.id.phoneLabel)?.text?.contains(phone) == true }
    }

    private fun AuthActivity.enterCode(code: String) {
        findViewById<EditText>(R.id.codeInput).setText(code)
        // Does not wait; each test waits for its own outcome, such as finishing or a toast.
        findViewById<TextView>(R.id.loginButton).performClick()
    }

    // Phone -> code from the server -> account stored and handed back to the AccountManager caller, target screen opened.
    @Test
    fun signInByPhone() {
        val response = Response()
        val activity = start(response)
        activity.enterPhone("+79990000029")
        assertEquals(activity.getString(R.string.auth_code_sent, "+79990000029"), activity.findViewById<TextView>(R.id.phoneLabel).text.toString())
        // The code is the last SMS that the test server recorded for this number.
        activity.enterCode(TestSupport.server.lastSms("+79990000029")!!)
        TestSupport.idleUntil { activity.isFinishing }
        val account = AccountManager.get(app).getAccountsByType(type).single()
        assertEquals("+79990000029", account.name)
        val user = TestSupport.server.backend.users.single { it.phone == "+79990000029" }
        // The token handed back to the caller, the token cached in AccountManager and the server's
        // user token must all match.
        assertEquals(user.token, response.result!!.getString(AccountManager.KEY_AUTHTOKEN))
        assertEquals(user.token, AccountManager.get(app).peekAuthToken(account, type))
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // The next activity started is the target given in start, here HubScreen.
        assertEquals(Screen.HubScreen.activityClass!!.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    // Error path: a wrong code shows the server's message; no account is stored and the screen stays.
    @Test
    fun wrongCodeShowsServerError() {
        val activity = start(Response())
        activity.enterPhone("+79990000039")
        activity.enterCode("0000")
        // The server's reply arrives asynchronously, so the test waits for any toast before
        // checking its text.
        TestSupport.idleUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Неверный код", ShadowToast.getTextOfLatestToast())
        assertTrue(!activity.isFinishing && AccountManager.get(app).getAccountsByType(type).isEmpty())
    }
}
