/*
 * Click handler that passes its stored price row straight to a price-row callback, without
 * wrapping it in a ConfiguratorEvent.
 */
package de.talvovio.meincongstar.features.productchange.configurator

import de.talvovio.meincongstar.features.productchange.data.OrderDetails

private class SwitchOptionClick(
    private val onEvent: (OrderDetails.PriceRow) -> Unit,
    private val option: OrderDetails.PriceRow
) : () -> Unit {
    override fun invoke() {
        onEvent(option)
    }

}
