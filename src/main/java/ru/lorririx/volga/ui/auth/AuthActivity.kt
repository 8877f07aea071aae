/*
 * Hosts the sign-in flow, started either by AccountAuthenticator or with a Screen to open
 * afterwards, as written by buildArgs. It begins with AuthMethodsFragment. It shows PhoneLogin as
 * a fragment in the same container instead of as a separate activity. finishWithAccount reports
 * the account to any waiting AccountManager response, sets RESULT_OK, launches the follow-up
 * Screen if one was given, and closes.
 */
package ru.lorririx.volga.ui.auth

import android.accounts.AccountAuthenticatorResponse
import android.accounts.AccountManager
import android.app.Activity
import android.os.Bundle
import login.AuthMethodsFragment
import login.PhoneLogin
import mvp.AuthPresenter
import mvp.BaseMvpActivity
import app.screen.Screen
import navigation.ScreenLaunch
import ru.lorririx.volga.model.auth.AccountEntity
import ru.datapax.mosobl.R
import javax.inject.Inject

class AuthActivity : BaseMvpActivity<AuthPresenter>() {

    /**
     * Filled in only by the injected setter; getPresenter returns null until then.
     */
    private var presenter: AuthPresenter? = null
    /**
     * Present only when the activity was started from the authenticator's intent.
     */
    private var accountResponse: AccountAuthenticatorResponse? = null

    private val screen: Screen<*>?
        get() = intent.getParcelableExtra<Screen<*>>(EXTRA_SCREEN)

    override fun getPresenter(): AuthPresenter? {
        return presenter
    }

    @Inject
    fun setPresenter(presenter: AuthPresenter) {
        this.presenter = presenter
    }

    private fun showFragment(extras: Bundle?) {
        val fragment = PhoneLogin()
        fragment.arguments = extras
        // Adding to the back stack lets Back return to the previous fragment in the container.
        supportFragmentManager.beginTransaction()
                .replace(R.id.container, fragment)
                .addToBackStack(null)
                .commit()
    }

    override fun launchScreen(screenLaunch: ScreenLaunch) {
        // The class names are compared, so a Screen aimed at PhoneLogin is turned into a fragment
        // transaction here.
        if (screenLaunch.screen.activityClass?.name == PhoneLogin::class.java.name) {
            showFragment(screenLaunch.screen.extras)
        } else {
            super.launchScreen(screenLaunch)
        }
    }

    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.auth_activity)

        accountResponse = intent.getParcelableExtra<AccountAuthenticatorResponse>(
                AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE
        )
        // Tells AccountManager the request is still in progress while the user signs in.
        accountResponse?.onRequestContinued()

        // After a configuration change the fragment manager restores the existing fragment, so the
        // first one is added only on a fresh start.
        if (supportFragmentManager.findFragmentById(R.id.container) == null) {
            supportFragmentManager.beginTransaction()
                    .add(R.id.container, AuthMethodsFragment())
                    .commit()
        }
    }

    fun finishWithAccount(account: AccountEntity) {
        val accountBundle = Bundle()
        accountBundle.putString(AccountManager.KEY_AUTHTOKEN, account.authToken)
        accountBundle.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type)
        // The numeric user id, as text, becomes the account name.
        accountBundle.putString(AccountManager.KEY_ACCOUNT_NAME, account.userId.toString())

        accountResponse?.onResult(accountBundle)

        // Returns the original intent as the result data.
        setResult(Activity.RESULT_OK, intent)
        screen?.let {
            launchScreen(ScreenLaunch(it))
        }
        finish()
    }

    companion object {
        private const val EXTRA_SCREEN = "extra_screen"

        fun buildArgs(screen: Screen<*>?): Bundle {
            return Bundle().apply { putParcelable(EXTRA_SCREEN, screen) }
        }
    }
}
