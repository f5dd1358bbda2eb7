/*
 * Starts ScrollToTopEffect in a new coroutine on the given scope, so run returns at once while the
 * scroll animation and the ClearScrollToTop event that follows it happen later.
 */
package de.talvovio.meincongstar.features.productchange.configurator

import androidx.compose.foundation.ScrollState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class LaunchScrollToTopEffect(
    private val scope: CoroutineScope,
    private val scrollState: ScrollState,
    private val onEvent: (ConfiguratorEvent) -> Unit
) {
    fun run() {
        scope.launch {
            ScrollToTopEffect(scrollState = scrollState, onEvent = onEvent).run()
        }
    }

}
