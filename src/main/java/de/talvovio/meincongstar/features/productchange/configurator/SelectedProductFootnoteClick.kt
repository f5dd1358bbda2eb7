/*
 * Click handler that sends OnProductFootnoteClick, which carries no data, each time it is invoked.
 */
package de.talvovio.meincongstar.features.productchange.configurator

internal class SelectedProductFootnoteClick(private val onEvent: (ConfiguratorEvent) -> Unit) :
    () -> Unit {
    override fun invoke() {
        onEvent(ConfiguratorEvent.OnProductFootnoteClick)
    }

}
