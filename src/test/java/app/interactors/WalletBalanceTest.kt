/*
 * Tests the balance, wallet and location interactors against the test server and the app database.
 * It also defines OfflineNet, a JVM-wide proxy selector that can cut network access for components
 * built while it is installed. goOffline flips a shared flag and empties the component's
 * connection pool, so the next request must open a new connection and fail.
 */
package app.interactors

import app.cashback.CashBackProvider
import app.database.AppDatabase
import di.AppComponent
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.lorririx.volga.TestSupport
import ru.lorririx.volga.await
import ru.lorririx.volga.field
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.ProxySelector
import java.net.SocketAddress
import java.net.URI
import java.net.URL
import javax.inject.Provider

/** Network off for graphs built while installed: requests go to a closed proxy port (an IOException). */
internal object OfflineNet : ProxySelector() {
    /**
     * Captured when the object is first initialised; restore reinstates it.
     */
    private val default = ProxySelector.getDefault()
    /**
     * Read on the HTTP client's connection threads and written from the test thread, hence
     * volatile.
     */
    @Volatile private var off = false
    /**
     * When off, each connection goes through an HTTP proxy on port 1 of localhost, where
     * connecting fails with an IOException; otherwise connections go direct.
     */
    override fun select(uri: URI?) = listOf(if (off) Proxy(Proxy.Type.HTTP, InetSocketAddress("127.0.0.1", 1)) else Proxy.NO_PROXY)
    override fun connectFailed(uri: URI?, sa: SocketAddress?, ioe: IOException?) {}
    /**
     * Resets the flag so a test starts online even if an earlier one went offline.
     */
    fun install() = setDefault(this).also { off = false }
    fun restore() = setDefault(default)
    /**
     * The flag alone is not enough, because pooled keep-alive connections are reused without
     * asking the selector, so they are evicted. The client is reached through the component's
     * okHttpClientProvider field by reflection.
     */
    fun goOffline(c: AppComponent) {
        off = true
        (c.field<Provider<*>>("okHttpClientProvider").get() as OkHttpClient).connectionPool().evictAll()
    }
}

@RunWith(RobolectricTestRunner::class)
class WalletBalanceTest {
    private val install = OfflineNet.install()
    private val c = TestSupport.component()

    @After fun restore() = OfflineNet.restore()

    // Passenger URL, replenishments, tariff and presets (kept locally), replenishment page unpaid until paid.
    @Test fun balance() {
        TestSupport.signIn(c, "+79990000141")
        val b = c.balanceInteractor()
        val user = c.authRepository().account!!
        // The passenger URL carries route 1, stop 2 and the signed-in account's auth token.
        assertEquals("http://127.0.0.1:8080/api/passenger?route_id=1&stop_id=2&token=${user.authToken}", b.getUrlForPassenger(1, 2).await().values()[0].url)
        assertEquals(listOf(100, 50), b.getReplenishments().await().values()[0].map { it.amount })
        assertEquals(35 to 30, b.getTariff(1).await().values()[0].let { it.cashPrice to it.cardPrice })
        assertEquals(listOf(listOf(1L, 2L), emptyList()), listOf(null, 2L).map { b.getWalletPresets(it).await().values()[0].map { p -> p.id } })
        // A second handle on the same database sees rows the calls above stored, including
        // location 2's tariff, which getTariff(1) did not return.
        val db = AppDatabase.create(TestSupport.app)
        assertEquals(34, db.tariffDao().getByLocationId(2).await().values()[0].cardPrice)
        assertEquals(listOf("10 поездок"), db.walletPresetDao().getByCategoryIds(listOf(2)).await().values()[0].map { it.name })
        // The wallet is added but not paid, so it starts at 0 and the 500 below is its whole
        // balance.
        c.walletInteractor().addWallet().await()
        val url = b.getReplenishmentUrl(user.userId, 500).await().values()[0].url
        assertTrue(URL(url).readText().contains("Ожидает оплаты"))
        TestSupport.server.markPaid(url)
        assertEquals(500, c.walletInteractor().getRemoteBalance().await().values()[0].wallets.single().amount)
    }

    // Add a wallet and pay it, balance saved locally, reference lists, remove, phone cached, intro once.
    @Test fun wallets() {
        TestSupport.signIn(c, "+79990000151")
        val w = c.walletInteractor()
        TestSupport.server.markPaid(w.addWallet().await().values()[0].url)
        val wallet = w.getBalance().await().values()[0].wallets.single()
        assertEquals(100 to "Транспортный кошелёк", wallet.amount to wallet.name)
        assertEquals(listOf(wallet), w.loadLocalBalance().await().values()[0].wallets)
        assertEquals(listOf("Волгоград", "Волжский"), w.getLocations().await().values()[0].map { it.name })
        assertEquals(listOf(1, 2, 3), w.getWalletTypes().await().values()[0].map { it.id })
        w.cacheUserPhone().await().assertComplete()
        // cashBackProvider is read by reflection to confirm the signed-in phone was handed to it.
        assertEquals("+79990000151", w.field<CashBackProvider>("cashBackProvider").userPhone)
        w.removeWallet(wallet.id).await().assertComplete()
        assertEquals(0, w.getRemoteBalance().await().values()[0].wallets.size)
        // The intro is offered once as a Unit; the second call completes empty.
        assertEquals(listOf(Unit), w.showIntroIfNeeded().await().values())
        w.showIntroIfNeeded().await().assertNoValues().assertComplete()
    }

    // Rules: offline the balance comes from the local store (or is empty); remote balance and sign-out errors reach the caller.
    @Test fun balanceFallbacks() {
        val w = c.walletInteractor()
        w.getBalance().await().assertError(IllegalStateException::class.java)
        TestSupport.signIn(c, "+79990000152")
        TestSupport.server.markPaid(w.addWallet().await().values()[0].url)
        w.getBalance().await().assertValueCount(1)
        OfflineNet.goOffline(c)
        assertEquals(listOf(100), w.getBalance().await().values()[0].wallets.map { it.amount })
        w.getRemoteBalance().await().assertError(IOException::class.java)
        val fresh = TestSupport.component()
        OfflineNet.goOffline(fresh)
        // The local store is the shared database, which still holds this test's wallet, so it is
        // cleared to check the empty case.
        AppDatabase.create(TestSupport.app).walletDao().deleteAll().await()
        assertEquals(0, fresh.walletInteractor().getBalance().await().values()[0].wallets.size)
    }

    // The saved location, else the first; saving stores the id.
    @Test fun selectedLocation() {
        val s = c.selectedLocationInteractor()
        assertEquals(1L, s.getSelectedLocation().await().values()[0].id)
        s.saveSelectedLocation(2).await().assertComplete()
        assertEquals("Волжский", s.getSelectedLocation().await().values()[0].name)
        // Saving an id with no matching location completes, and reading then falls back to the
        // first location.
        s.saveSelectedLocation(99).await().assertComplete()
        assertEquals(1L, s.getSelectedLocation().await().values()[0].id)
    }
}
