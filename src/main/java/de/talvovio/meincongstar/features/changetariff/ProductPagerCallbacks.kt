package de.talvovio.meincongstar.features.changetariff

import de.talvovio.meincongstar.shared.database.Footnote

/**
 * What the product pages hand back to the tariff change screen: a chosen product, the footnotes
 * to show, and a web link (adding a mobile contract) to open.
 */
class ProductPagerCallbacks(
    val productSelectedListener: (ChangeTariffData.Product) -> Unit,
    val footnotesListener: (List<Footnote>) -> Unit,
    val deeplinkListener: (String) -> Unit
)

/**
 * Called when the placeholder page is chosen: the screen switches to the products of the other
 * contract type.
 */
class ResetPositionsCallbacks(val resetPositionsListener: () -> Unit)
