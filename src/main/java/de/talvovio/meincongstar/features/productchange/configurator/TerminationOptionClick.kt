package de.talvovio.meincongstar.features.productchange.configurator

import de.talvovio.meincongstar.features.productchange.data.OrderDetails

/**
 * Adapts a duration-option callback into a termination selection event for the shared event
 * handler.
 */
private class TerminationOptionClick(
    private val onEvent: (ConfiguratorEvent) -> Unit
) : (OrderDetails.DurationOption) -> Unit {
    override fun invoke(p1: OrderDetails.DurationOption) {
        onEvent(ConfiguratorEvent.OnTerminationOptionSelect(p1))
    }

}
