/*
 * Click handler that sends the multi-SIM list's details as an OnDetailClick event whenever it is
 * invoked.
 */
package de.talvovio.meincongstar.features.productchange.configurator

import de.talvovio.meincongstar.features.productchange.data.OrderDetails

internal class DetailClick(
    private val onEvent: (ConfiguratorEvent) -> Unit,
    private val multiSim: OrderDetails.OrderSimList
) : () -> Unit {
    override fun invoke() {
        // A null title or discount list is replaced by an empty one, while the subtitle passes
        // through unchanged.
        onEvent(
            ConfiguratorEvent.OnDetailClick(
                ProductDetailData(
                    title = multiSim.title.orEmpty(),
                    subtitle = multiSim.subtitle,
                    discountItems = multiSim.discountItems.orEmpty()
                )
            )
        )
    }

}
