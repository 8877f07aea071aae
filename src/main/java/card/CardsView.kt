/*
 * Contract for a view that shows cards and reports item and add taps.
 */
package card

import model.CardItem

interface CardsView {
    fun setCards(cards: List<CardItem>)
    fun setOnAddCardListener(listener: () -> Unit)
    fun setOnItemClickListener(listener: (CardItem) -> Unit)
}
