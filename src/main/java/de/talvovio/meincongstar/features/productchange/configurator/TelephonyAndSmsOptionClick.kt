/*
 * Callback that takes the chosen price row and forwards it as an OnTelephonyAndSmsOptionSelect
 * event to the event sink.
 */
package de.talvovio.meincongstar.features.productchange.configurator

import de.talvovio.meincongstar.features.productchange.data.OrderDetails

private class TelephonyAndSmsOptionClick(
    private val onEvent: (ConfiguratorEvent) -> Unit,
) : (OrderDetails.PriceRow) -> Unit {
    override fun invoke(p1: OrderDetails.PriceRow) {
        onEvent(ConfiguratorEvent.OnTelephonyAndSmsOptionSelect(p1))
    }

}
