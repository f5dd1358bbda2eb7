package de.talvovio.meincongstar.features.productchange.configurator

import de.talvovio.meincongstar.features.productchange.data.OrderDetails

/**
 * Opens the detail view for a SIM list, titled with its name. Null discount
 * items become empty.
 */
internal class DetailClick(
    private val onEvent: (ConfiguratorEvent) -> Unit,
    private val multiSim: OrderDetails.OrderSimList
) : () -> Unit {
    override fun invoke() {
        onEvent(
            ConfiguratorEvent.OnDetailClick(
                ProductDetailData(
                    title = multiSim.name,
                    subtitle = multiSim.subtitle,
                    discountItems = multiSim.footnotes.orEmpty()
                )
            )
        )
    }

}
