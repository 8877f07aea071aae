package base

import android.content.Intent
import android.util.Log
import app.base.Navigator
import app.screen.Screen
import common.MutableLiveEvent
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import navigation.ScreenLaunch
import screen.ShowDialog

/**
 * Presenter of one screen instance. Its events are performed by BaseMvpActivity; its
 * subscriptions end with the screen (onDestroy).
 */
abstract class BasePresenter : Navigator() {

    val messageEvents = MutableLiveEvent<String>()
    val dialogEvents = MutableLiveEvent<ShowDialog>()
    val loadStartEvents = MutableLiveEvent<Int>()
    val loadFinishEvents = MutableLiveEvent<Unit>()

    private val disposables = CompositeDisposable()

    /** Called once, after the screen has been created and observes this presenter. */
    open fun onFirstViewAttach() {}

    open fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {}

    open fun onDestroy() {
        disposables.clear()
    }

    fun navigateForResult(screen: Screen<*>, requestCode: Int) {
        emit(navigationEvents, ScreenLaunch(screen, requestCode))
    }

    fun navigateToRouteResult(screen: Screen<*>) {
        navigate(screen)
    }

    fun startActivity(intent: Intent) {
        navigate(Screen.IntentScreen(intent))
    }

    fun showProgress() {
        emit(loadStartEvents, 0)
    }

    fun hideProgress() {
        emit(loadFinishEvents, Unit)
    }

    /** Runs on the io scheduler, fire and forget; an error is only logged. */
    protected fun Completable.runAsync(): Disposable =
        keep(subscribeOn(Schedulers.io()).subscribe({}, ::logError))

    /** Delivers on the main thread; an error is shown as a message when showErrors is set. */
    protected fun <T> Observable<T>.subscribeSafely(onNext: (T) -> Unit, showErrors: Boolean = false): Disposable =
        keep(observeOn(AndroidSchedulers.mainThread()).subscribe(onNext, { onError(it, showErrors) }))

    protected fun <T> Single<T>.subscribeSafely(onNext: (T) -> Unit, showErrors: Boolean = false): Disposable =
        keep(observeOn(AndroidSchedulers.mainThread()).subscribe(onNext, { onError(it, showErrors) }))

    private fun keep(disposable: Disposable): Disposable {
        disposables.add(disposable)
        return disposable
    }

    private fun onError(error: Throwable, showErrors: Boolean) {
        logError(error)
        if (showErrors) emit(messageEvents, error.message ?: error.javaClass.simpleName)
    }

    private fun logError(error: Throwable) {
        Log.e(javaClass.simpleName, error.message, error)
    }
}
