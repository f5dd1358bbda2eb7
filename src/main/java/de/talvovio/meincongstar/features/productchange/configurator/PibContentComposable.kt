package de.talvovio.meincongstar.features.productchange.configurator

import androidx.compose.runtime.Composable

/**
 * Replays PibContent with its stored arguments.
 */
@Composable
internal fun PibContentComposable(
    informationSheetUrl: String,
    onEvent: (ConfiguratorEvent) -> Unit,
) {
        PibContent(
            informationSheetUrl,
            onEvent,
        )
}
