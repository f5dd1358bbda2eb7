/*
 * Keeps an information sheet URL and an event sink so that calling invoke from a composable scope
 * draws PibContent with exactly those values.
 */
package de.talvovio.meincongstar.features.productchange.configurator

import androidx.compose.runtime.Composable

/**
 * Replays PibContent with its stored arguments.
 */
private class PibContentComposable(
    private val informationSheetUrl: String,
    private val onEvent: (ConfiguratorEvent) -> Unit,
    private val changed: Int,
) {
    @Composable
    fun invoke() {
        PibContent(
            informationSheetUrl,
            onEvent,
        )
    }
}
