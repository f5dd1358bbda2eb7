package obfuscated

/**
 * What [de.talvovio.meincongstar.core.ui.components.PriceView] shows: the labels beside the price,
 * the euros and the cents, the duration, a struck-through former price and a note below.
 */
data class PriceState(
    val mainLabel: String? = null,
    val bottomLabel: String? = null,
    val euroAmount: String = "",
    val centAmount: String = "",
    val duration: String = "",
    val originalPrice: String? = null,
    val information: String? = null,
)
