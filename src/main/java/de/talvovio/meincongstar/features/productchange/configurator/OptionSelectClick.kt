/*
 * Click handler that sends the stored option selection, unchanged, as an OnOptionSelect event each
 * time it is invoked.
 */
package de.talvovio.meincongstar.features.productchange.configurator

import de.talvovio.meincongstar.features.productchange.data.OrderDetails

internal class OptionSelectClick(
    private val onEvent: (ConfiguratorEvent) -> Unit,
    private val option: OrderDetails.ProductOption.OptionSelection
) : () -> Unit {
    override fun invoke() {
        onEvent(ConfiguratorEvent.OnOptionSelect(option))

    }

}
