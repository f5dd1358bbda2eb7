/*
 * Click handler that copies an option selection's title, subtitle and discount items into a
 * ProductDetailData and sends it as an OnDetailClick event.
 */
package de.talvovio.meincongstar.features.productchange.configurator

import de.talvovio.meincongstar.features.productchange.data.OrderDetails

internal class OptionDetailClick(
    private val onEvent: (ConfiguratorEvent) -> Unit,
    private val option: OrderDetails.ProductOption.OptionSelection
) : () -> Unit {
    override fun invoke() {
        // Unlike DetailClick, these fields are passed as they are, with no empty defaults for
        // null.
        onEvent(
            ConfiguratorEvent.OnDetailClick(
                ProductDetailData(
                    title = option.title,
                    subtitle = option.subtitle,
                    discountItems = option.discountItems
                )
            )
        )
    }

}
