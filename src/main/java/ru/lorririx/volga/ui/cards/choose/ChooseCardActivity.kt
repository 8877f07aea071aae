/*
 * Loads the cards each time the screen starts and drops the load when it stops. It keeps the raw
 * cards beside the shown CardItems so a tapped row can be mapped back to its Card. onCreate sets
 * the content view first, because the listener setters look views up by id.
 */
package ru.lorririx.volga.ui.cards.choose

import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.interactors.CardInteractor
import app.screen.Screen
import base.BasePresenter
import card.CardAdapter
import card.CardsView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import model.CardItem
import mvp.BaseMvpActivity
import navigation.ScreenLaunch
import ru.datapax.mosobl.R
import ru.lorririx.volga.model.Card
import javax.inject.Inject

/**
 * The user's transport cards; a tap opens the card's operations, the add button adds a card.
 */
class ChooseCardActivity : BaseMvpActivity<BasePresenter>(), CardsView {

    @Inject
    lateinit var cardInteractor: CardInteractor

    private val adapter = CardAdapter()
    /**
     * The raw cards of the last load; taps are matched against this list by number.
     */
    private var cards: List<Card> = emptyList()
    /**
     * The running load, disposed in onStop so that no result reaches a stopped screen.
     */
    private var loading: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.choose_card_activity)
        findViewById<RecyclerView>(R.id.cardsRecycler).apply {
            layoutManager = LinearLayoutManager(this@ChooseCardActivity)
            adapter = this@ChooseCardActivity.adapter
        }
        setOnAddCardListener { launchScreen(ScreenLaunch(Screen.AddCardScreen)) }
        setOnItemClickListener { item ->
            cards.firstOrNull { it.number == item.number }?.let {
                launchScreen(ScreenLaunch(Screen.CardOperationsScreen(it)))
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so the list is loaded anew each time the screen comes back to the
        // front.
        loading = cardInteractor.getCards()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ list ->
                cards = list
                // cards is set before the items, so a tap always finds the card list that was
                // shown.
                setCards(list.map { toItem(it) })
            }, { Toast.makeText(this, it.message, Toast.LENGTH_LONG).show() })
    }

    override fun onStop() {
        loading?.dispose()
        super.onStop()
    }

    /**
     * The balance is formatted with card_cash_format, and a card without a pass shows
     * card_no_pass.
     */
    private fun toItem(card: Card) = CardItem(
        number = card.number,
        cash = getString(R.string.card_cash_format, card.balance),
        pass = card.passName ?: getString(R.string.card_no_pass),
        isBlocked = card.isBlocked,
        iconRes = R.drawable.ic_card
    )

    override fun setCards(cards: List<CardItem>) {
        adapter.setCards(cards)
    }

    override fun setOnAddCardListener(listener: () -> Unit) {
        findViewById<View>(R.id.addCardButton).setOnClickListener { listener() }
    }

    override fun setOnItemClickListener(listener: (CardItem) -> Unit) {
        adapter.setOnItemClickListener(listener)
    }
}
