/*
 * Adapts a scroll position callback by wrapping each Int it receives in an OnScroll event.
 */
package de.talvovio.meincongstar.features.productchange.configurator

private class ScrollPositionChange(
    private val onEvent: (ConfiguratorEvent) -> Unit
) : (Int) -> Unit {
    override fun invoke(p1: Int) {
        onEvent(ConfiguratorEvent.OnScroll(p1))
    }

}
