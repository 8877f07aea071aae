/*
 * Tests the news feed and the ticket and operation history, both through the component's
 * interactors against TestSupport's server and through HistoryActivity's paging list, and tests
 * PageLoader's rules directly. buyTickets builds history by signing in, adding a wallet, topping
 * it up through a payment page that the test marks paid, and buying count tickets. Each purchase
 * shows up as a ticket and a -30 operation, after one top-up of 30 × count.
 */
package ru.lorririx.volga.ui.history

import androidx.recyclerview.widget.RecyclerView
import app.paging.LoadingCondition
import app.paging.Page
import app.paging.PageLoader
import app.paging.PagingAdapter
import app.screen.Screen
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.datapax.mosobl.R
import ru.lorririx.volga.TestSupport
import ru.lorririx.volga.await
import ru.lorririx.volga.startScreen

@RunWith(RobolectricTestRunner::class)
class NewsHistoryTest {
    /**
     * JUnit makes a new test instance for each test method, so every test gets its own component
     * and interactor.
     */
    private val c = TestSupport.component()
    private val news = c.newsHistoryInteractor()

    private fun buyTickets(phone: String, count: Int) {
        TestSupport.signIn(c, phone)
        c.walletInteractor().addWallet().await()
        // The top-up covers count tickets at 30 each; for 21 tickets that is 630, which is the
        // oldest operation checked in historyPages.
        val url = c.balanceInteractor().getReplenishmentUrl(c.authRepository().account!!.userId, 30 * count).await().values()[0].url
        // Marking the page paid runs the server's onPaid hook, which credits the wallet before the
        // purchase.
        TestSupport.server.markPaid(url)
        c.rideTicketService().setVehicleAndLoadRides("201", count, true).await()
        // The purchase must return exactly count tickets.
        assertEquals(count, c.rideTicketService().buyTickets(0, null, "qr").await().values()[0].size)
    }

    // The RSS feed parsed into news items.
    @Test fun news() {
        val items = news.getNews().await().values()[0].items
        assertEquals(listOf("Ночные рейсы трамвая", "Школьные проездные"), items.map { it.title })
        assertEquals("http://127.0.0.1:8080/news/1" to "По пятницам трамвай СТ ходит до 01:00.", items[0].link to items[0].description)
    }

    // Ticket history and wallet operations, a page at a time.
    @Test fun historyPages() {
        buyTickets("+79990000121", 21)
        // With 21 tickets and pages of 20 starting at 0, 20 and 40, the sizes are 20, 1 and 0.
        assertEquals(listOf(20, 1, 0), listOf(0, 20, 40).map { news.getTicketHistory(Page(it, 20)).await().values()[0].size })
        // Operations 5 to 9 are all ticket purchases of -30.
        val ops = news.getOperations(Page(5, 5)).await().values()[0]
        assertEquals(List(5) { -30 }, ops.map { it.amount })
        // There are 22 operations, 21 purchases plus one top-up, newest first. From position 20
        // only the oldest purchase (-30) and the top-up (630) remain.
        assertEquals(listOf(-30, 630), news.getOperations(Page(20, 20)).await().values()[0].map { it.amount })
    }

    // HistoryActivity lists the first page, then near the end shows the footer and loads the next page.
    @Test fun historyScreen() {
        buyTickets("+79990000122", 21)
        val a = startScreen(Screen.HistoryScreen)
        val list = a.findViewById<RecyclerView>(R.id.historyRecycler)
        val adapter = list.adapter as PagingAdapter<*, *>
        // Waits for the first page of 20 and for rows to be laid out before reading child views.
        TestSupport.framesUntil { adapter.dataSize == 20 && list.childCount > 0 }
        assertEquals(20 to false, adapter.dataSize to adapter.isFooterVisible)
        assertEquals("8", list.getChildAt(0).findViewById<android.widget.TextView>(R.id.routeLabel).text.toString())
        var footerShown = false
        // The footer is hidden again once the next page arrives, so the observer records whether
        // it was visible at any insert; the final state alone cannot show that.
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(start: Int, count: Int) { footerShown = footerShown || adapter.isFooterVisible }
        })
        // Scrolling to the last row of the first page brings the list near its end and starts the
        // next page.
        list.scrollToPosition(19)
        TestSupport.framesUntil { adapter.dataSize == 21 }
        assertEquals(Triple(21, false, true), Triple(adapter.dataSize, adapter.isFooterVisible, footerShown))
    }

    // Paging rules: the next page only near the end, not while loading, once, and none after a short page.
    @Test fun pageLoaderRules() {
        // The loader and the test share one LoadingCondition. Calling stopLoading stands for the
        // requested page having arrived.
        val loading = LoadingCondition()
        val loader = PageLoader(loading)
        // The first page asks for index 1.
        assertEquals(listOf(1), loader.loadFirstPage().test().values().map { it.nextPageIndex })
        // Still loading, so even the last row of 20 asks for nothing.
        assertEquals(0, loader.loadPageNearEnd(19, 20).test().valueCount())
        loading.stopLoading()
        // Position 16 of 20 is not near enough to the end.
        assertEquals(0, loader.loadPageNearEnd(16, 20).test().valueCount())
        // Position 17 of 20 is near enough, and page index 2 is requested.
        assertEquals(listOf(2), loader.loadPageNearEnd(17, 20).test().values().map { it.nextPageIndex })
        loading.stopLoading()
        // The page for a total of 20 was already requested, so it is not asked for twice.
        assertEquals(0, loader.loadPageNearEnd(19, 20).test().valueCount())
        // A total of 35 is not a whole number of pages of 20, so the last page was short and
        // nothing follows.
        assertEquals(0, loader.loadPageNearEnd(34, 35).test().valueCount())
        // A total of 40 is two full pages, so index 3 is requested.
        assertEquals(listOf(3), loader.loadPageNearEnd(39, 40).test().values().map { it.nextPageIndex })
    }
}
