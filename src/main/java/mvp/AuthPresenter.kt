/*
 * Chains the phone sign-in steps: register sends a code and publishes the phone number, and
 * confirmAuth turns the code into an account event. Both events are MutableLiveEvents, so each
 * reaches an observer once.
 */
package mvp

import app.data.AuthRepository
import app.screen.Screen
import base.BasePresenter
import common.MutableLiveEvent
import io.reactivex.schedulers.Schedulers
import ru.lorririx.volga.model.auth.AccountEntity
import javax.inject.Inject

/**
 * Sign-in by phone: the phone gets a code (register), the code gives the account (approve).
 */
class AuthPresenter @Inject constructor(private val authRepository: AuthRepository) : BasePresenter() {

    val codeSentEvents = MutableLiveEvent<String>()
    val accountEvents = MutableLiveEvent<AccountEntity>()

    fun loginByPhone(phone: String) {
        // Only navigates; the code is requested later, when the phone screen calls sendCode.
        navigate(Screen.PhoneScreen(phone))
    }

    fun sendCode(phone: String) {
        // subscribeOn moves the repository call to the IO scheduler. doOnSubscribe sits below it,
        // so showProgress runs on the caller's thread.
        authRepository.register(phone)
            .subscribeOn(Schedulers.io())
            .doOnSubscribe { showProgress() }
            .doFinally { hideProgress() }
            .subscribeSafely({ emit(codeSentEvents, phone) }, showErrors = true)
    }

    fun confirmCode(code: String) {
        // Failures end without an account event, so the screen stays open for another try.
        authRepository.confirmAuth(code)
            .subscribeOn(Schedulers.io())
            .doOnSubscribe { showProgress() }
            .doFinally { hideProgress() }
            .subscribeSafely({ emit(accountEvents, it) }, showErrors = true)
    }
}
