/*
 * Click handler that sends the stored multi-SIM list together with one additional SIM as an
 * OnMultiSimSelect event.
 */
package de.talvovio.meincongstar.features.productchange.configurator

import de.talvovio.meincongstar.features.productchange.data.OrderDetails

internal class MultiSimSelectClick(
    private val onEvent: (ConfiguratorEvent) -> Unit,
    private val multiSim: OrderDetails.OrderSimList,
    private val additionalSim: OrderDetails.OrderSimList.OrderSim
) : () -> Unit {
    override fun invoke() {
        // Each invoke builds a fresh AdditionalSim from the same two stored values.
        onEvent(
            ConfiguratorEvent.OnMultiSimSelect(
                additionalSim = OrderDetails.AdditionalSim(
                    multiSim = multiSim,
                    sim = additionalSim
                )
            )
        )
    }

}
