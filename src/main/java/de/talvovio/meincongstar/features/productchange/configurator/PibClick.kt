/*
 * Click handler that sends the stored information sheet URL as the pibLink of an OnPibClick event.
 */
package de.talvovio.meincongstar.features.productchange.configurator

private class PibClick(
    private val informationSheetUrl: String,
    private val onEvent: (ConfiguratorEvent) -> Unit
) : () -> Unit {
    override fun invoke() {
        onEvent(ConfiguratorEvent.OnPibClick(pibLink = informationSheetUrl))
    }

}
