package card

import model.Card2

/**
 * A screen showing cards, with callbacks for adding a card and tapping one.
 */
interface CardsView {
    fun setCards(cards: List<Card2>)
    fun setOnAddCardListener(listener: () -> Unit)
    fun setOnItemClickListener(listener: (Card2) -> Unit)
}
