/*
 * Exercises the card interactor on a signed-in test account against the test server. Payments are
 * finished by marking the returned payment URL paid, and in offline mode reads fall back to the
 * last fetched list. The card chooser screen is checked on the same data, and OfflineNet is
 * installed before the component is built and restored after each test.
 */
package app.interactors

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.screen.Screen
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.datapax.mosobl.R
import ru.lorririx.volga.TestSupport
import ru.lorririx.volga.await
import ru.lorririx.volga.shownRows
import ru.lorririx.volga.startScreen
import ru.lorririx.volga.exception.ApiErrorException
import ru.lorririx.volga.ui.cards.add.AddCardActivity
import ru.lorririx.volga.ui.cards.operations.CardOperationsActivity
import java.io.IOException

@RunWith(RobolectricTestRunner::class)
class CardTest {
    /**
     * Initialised before c so the component's HTTP client is created while OfflineNet is the
     * default selector; goOffline only affects graphs built that way.
     */
    private val install = OfflineNet.install()
    private val c = TestSupport.component()
    private val cards = c.cardInteractor()

    /**
     * Puts the previous default selector back so later test classes are not routed through
     * OfflineNet.
     */
    @After fun restore() = OfflineNet.restore()

    // Add, get, passes, buy pass and replenish (paid by billing), operations, unblock, bank card, remove.
    @Test fun cards() {
        TestSupport.signIn(c, "+79990000161")
        // The spaced number is accepted, and the server gives the first added card the id "1".
        val card = cards.addCard("9643 1000 0000 0017", "123").await().values()[0]
        assertEquals("1", card.id)
        assertEquals(card, cards.getCards().await().values()[0].single { it.id == "1" })
        assertEquals(listOf(1L, 2L), cards.getPresetPasses("1", 1).await().values()[0].map { it.id })
        // Buying returns a payment URL; markPaid settles it on the server, after which the pass
        // shows on the card.
        TestSupport.server.markPaid(cards.buyPass("1", 2).await().values()[0].url)
        TestSupport.server.markPaid(cards.replenishCard("1", 100).await().values()[0].url)
        val paid = cards.getCard("1").await().values()[0]
        assertEquals("Проездной на неделю" to card.balance + 100, paid.passName to paid.balance)
        assertEquals(listOf(100, 450), cards.getCardOperations("1", 1, 2).await().values()[0].map { it.amount })
        assertFalse(cards.unblockCard("1").await().values()[0].isBlocked)
        // Paying the URL from getPaymentUrl adds a card of type "bank" to the list.
        TestSupport.server.markPaid(cards.getPaymentUrl().await().values()[0].url)
        assertTrue(cards.getCards().await().values()[0].any { it.type == "bank" })
        cards.removeCard("1").await().assertComplete()
        assertTrue(cards.getCards().await().values()[0].none { it.id == "1" })
    }

    // Rules: offline getCards/getCard answer from the last list (empty when none); other calls and server or sign-in errors reach the caller.
    @Test fun cardFallbacks() {
        // Signed out, getCards fails with IllegalStateException.
        cards.getCards().await().assertError(IllegalStateException::class.java)
        TestSupport.signIn(c, "+79990000161")
        cards.addCard("9643100000000017", "1").await()
        // Online, an unknown id surfaces the server's 404 as ApiErrorException rather than a
        // fallback.
        cards.getCard("999").await().assertError { (it as ApiErrorException).serverError!!.code == 404 }
        val online = cards.getCards().await().values()[0]
        OfflineNet.goOffline(c)
        // Offline, the list fetched just before going offline is returned unchanged.
        assertEquals(online, cards.getCards().await().values()[0])
        // getCard offline picks the card out of that remembered list.
        assertEquals("1", cards.getCard("1").await().values()[0].id)
        // Writes have no fallback, so the connection failure reaches the caller as IOException.
        cards.addCard("9643100000000017", "1").await().assertError(IOException::class.java)
        // A new graph has fetched no list yet, so offline getCards emits one empty list and
        // getCard completes without a value.
        val fresh = TestSupport.component()
        OfflineNet.goOffline(fresh)
        assertEquals(listOf(emptyList<Any>()), fresh.cardInteractor().getCards().await().values())
        fresh.cardInteractor().getCard("1").await().assertNoValues().assertComplete()
    }

    // ChooseCardActivity lists the cards (number, cash, pass, blocked); a tap opens its operations, add opens AddCard.
    @Test fun chooseCardScreen() {
        TestSupport.signIn(c, "+79990000161")
        for (n in listOf("9643100000000025", "9643100000000017")) cards.addCard(n, "1").await().assertNoErrors()
        val a = startScreen(Screen.ChooseCardScreen)
        val list = a.findViewById<RecyclerView>(R.id.cardsRecycler)
        // The adapter fills asynchronously, so frames are run until at least one row is laid out.
        TestSupport.framesUntil { list.childCount > 0 }
        // Rows are keyed by their shown number, so the list's order does not matter.
        val rows = list.shownRows().associateBy { it.findViewById<TextView>(R.id.numberLabel).text.toString() }
        val row = rows.getValue("9643100000000025")
        fun text(id: Int) = row.findViewById<TextView>(id).text.toString()
        assertEquals(a.getString(R.string.card_cash_format, 40) to a.getString(R.string.card_no_pass), text(R.id.cashValue) to text(R.id.passValue))
        assertEquals(listOf(View.VISIBLE, View.GONE), listOf(row, rows.getValue("9643100000000017")).map { it.findViewById<View>(R.id.blockedIcon).visibility })
        row.performClick()
        // nextStartedActivity returns the intent the click started without running that activity.
        assertEquals(CardOperationsActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        a.findViewById<View>(R.id.addCardButton).performClick()
        assertEquals(AddCardActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
    }
}
