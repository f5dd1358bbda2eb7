package obfuscated

/**
 * The price block of an option on the checkout: its title, colours, what a tap on it does and the
 * amount.
 */
class PriceViewModel(
    val title: CharSequence,
    val promotionColor: Int,
    val priceColor: Int,
    val backgroundColor: Int,
    val onClick: () -> Unit,
    val money: Money,
) {
    /** The amount as shown, e.g. "4,99 €". */
    val formattedPrice: String get() = "${money.amountFirst},${money.amountLast} ${money.currency}"
}

/** An amount split into its euro and cent digits, with the old price when a promotion lowers it. */
data class Money(
    val currency: String,
    val amountFirst: String,
    val amountLast: String,
    val oldPrice: String? = null,
    val options: List<OptionItem>? = null,
)
