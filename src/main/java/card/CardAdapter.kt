/*
 * Shows card items in a RecyclerView. setCards replaces the adapter's own copy of the data and
 * redraws every row. onBindViewHolder gives each row its item and the click callback current at
 * that moment, and the holder fills the row's texts, icons and click handler from that item.
 */
package card

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.extensions.LayoutContainer
import model.CardItem
import ru.datapax.mosobl.R
import utils.DimenUtils

class CardAdapter : RecyclerView.Adapter<CardAdapter.CardViewHolder>() {
    /**
     * The adapter owns this list: setCards empties and refills it, so later changes to the
     * caller's list are not seen here.
     */
    private val cards = mutableListOf<CardItem>()
    private var onItemClick: ((CardItem) -> Unit)? = null

    val currentCards: List<CardItem>
        get() = this.cards

    fun setCards(cards: List<CardItem>) {
        this.cards.clear()
        this.cards.addAll(cards)
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: CardViewHolder, position: Int) {
        // The callback is passed by value, so a listener set after a row is bound reaches that row
        // only when it is bound again.
        holder.bind(cards[position], onItemClick)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CardViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.main_card_item, parent, false)
        return CardViewHolder(itemView)
    }

    fun setOnItemClickListener(listener: ((CardItem) -> Unit)?) {
        onItemClick = listener
    }

    override fun getItemCount() = cards.size

    class CardViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer {
        /**
         * Every view and the click handler are overwritten on each bind because holders are reused
         * for other items.
         */
        fun bind(card: CardItem, onItemClick: ((CardItem) -> Unit)?) {
            containerView.findViewById<TextView>(R.id.numberLabel).text = card.number
            containerView.findViewById<TextView>(R.id.cashValue).text = card.cash
            containerView.findViewById<TextView>(R.id.passValue).text = card.pass
            DimenUtils.setVisible(containerView.findViewById<ImageView>(R.id.blockedIcon), card.isBlocked)
            containerView.findViewById<ImageView>(R.id.cardIcon).setImageResource(card.iconRes)

            itemView.setOnClickListener { onItemClick?.invoke(card) }
        }
    }
}
