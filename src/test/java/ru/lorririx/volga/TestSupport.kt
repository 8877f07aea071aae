package ru.lorririx.volga

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.screen.Screen
import backend.BackendServer
import di.AppComponent
import di.DaggerAppComponent
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.observers.TestObserver
import io.reactivex.schedulers.Schedulers
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** What the tests share: the stub back end on the app's configured port, the app's graph, waiting for Rx. */
object TestSupport {
    /** Started once per Robolectric sandbox: keep every test on the default sandbox settings. */
    val server: BackendServer by lazy {
        // Waits while another test run on this machine still holds the port.
        (1..120).firstNotNullOfOrNull { runCatching { BackendServer.start(8080) }.getOrElse { Thread.sleep(1000); null } }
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

    /** Advances the main looper 20 ms at a time (layout and animation frames) until done() or 200 steps. */
    fun framesUntil(done: () -> Boolean) {
        repeat(200) { if (done()) return; shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); Thread.sleep(10) }
    }
}

/** The intent BaseMvpActivity launches a Screen with: its activity class and extras. */
internal fun intentOf(s: Screen<*>) = Intent(TestSupport.app, s.activityClass).apply { s.extras?.let { putExtras(it) } }

/** The screen's activity started with that intent, the back end running. */
internal fun <A : Activity> startScreen(s: Screen<A>): A {
    TestSupport.server
    return Robolectric.buildActivity(s.activityClass!!, intentOf(s)).setup().get()
}

internal fun RecyclerView.shownRows(): List<View> {
    measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
    layout(0, 0, 1000, 4000)
    return (0 until childCount).map { getChildAt(it) }
}

internal fun View.rowText() = ((this as? TextView) ?: findViewById(android.R.id.text1)).text.toString()

/** A private field's value, read by reflection. */
@Suppress("UNCHECKED_CAST")
internal fun <T> Any.field(name: String): T = javaClass.getDeclaredField(name).apply { isAccessible = true }.get(this) as T

fun <T> Observable<T>.await(): TestObserver<T> = subscribeOn(Schedulers.io()).test().also { TestSupport.idleUntil { it.isTerminated } }
fun <T> Single<T>.await(): TestObserver<T> = subscribeOn(Schedulers.io()).test().also { TestSupport.idleUntil { it.isTerminated } }
fun <T> Maybe<T>.await(): TestObserver<T> = subscribeOn(Schedulers.io()).test().also { TestSupport.idleUntil { it.isTerminated } }
fun Completable.await(): TestObserver<Void> = subscribeOn(Schedulers.io()).test().also { TestSupport.idleUntil { it.isTerminated } }
fun <T> Observable<T>.one(): T = await().assertNoErrors().values().single()
