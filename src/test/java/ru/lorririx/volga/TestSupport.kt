package ru.lorririx.volga

import android.os.Looper
import backend.BackendServer
import di.AppComponent
import di.DaggerAppComponent
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.observers.TestObserver
import io.reactivex.schedulers.Schedulers
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** What the tests share: the stub back end on the app's configured port, the app's graph, waiting for Rx. */
object TestSupport {
    /** Started once per Robolectric sandbox: keep every test on the default sandbox settings. */
    val server: BackendServer by lazy {
        // Waits while another test run on this machine still holds the port.
        generateSequence(1) { it + 1 }.take(120).firstNotNullOfOrNull { runCatching { BackendServer.start(8080) }.getOrElse { Thread.sleep(1000); null } }
            ?: BackendServer.start(8080)
    }

    val app: App get() = RuntimeEnvironment.getApplication() as App

    /** The graph App builds, made the same way, with the back end running. */
    fun component(): AppComponent {
        server
        return DaggerAppComponent.builder().application(app).build()
    }

    /** Signs in through the app's own sign-up flow, with the code the back end "sent by SMS". */
    fun signIn(c: AppComponent, phone: String = "+79990000001") {
        c.authRepository().register(phone).await().assertNoErrors()
        c.authRepository().confirmAuth(server.lastSms(phone)!!).await().assertNoErrors()
    }

    /** Runs the main looper until done() or 10 s pass. */
    fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

}

fun <T> Observable<T>.await(): TestObserver<T> = subscribeOn(Schedulers.io()).test().also { TestSupport.idleUntil { it.isTerminated } }
fun <T> Single<T>.await(): TestObserver<T> = subscribeOn(Schedulers.io()).test().also { TestSupport.idleUntil { it.isTerminated } }
fun <T> Maybe<T>.await(): TestObserver<T> = subscribeOn(Schedulers.io()).test().also { TestSupport.idleUntil { it.isTerminated } }
fun Completable.await(): TestObserver<Void> = subscribeOn(Schedulers.io()).test().also { TestSupport.idleUntil { it.isTerminated } }
