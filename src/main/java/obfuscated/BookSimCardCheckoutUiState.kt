package obfuscated

import de.talvovio.meincongstar.core.models.customer.Customer
import de.talvovio.meincongstar.core.ui.components.DialogState

/**
 * What the extra SIM card's checkout shows: the progress, the delivery address (null: not loaded),
 * the price and whether footnotes and the price list link are offered.
 */
data class BookSimCardCheckoutUiState(
    val progressState: DialogState,
    val customer: Customer?,
    val euros: String,
    val strikeThroughPrice: String?,
    val cents: String,
    val priceSuffix: String,
    val priceHint: String,
    val showFootNotes: Boolean,
    val showPriceListLink: Boolean,
)
