package model

/**
 * A card as the card list shows it.
 */
data class CardItem(
    val number: String,
    val cash: String,
    val pass: String,
    val isBlocked: Boolean,
    val iconRes: Int
)
