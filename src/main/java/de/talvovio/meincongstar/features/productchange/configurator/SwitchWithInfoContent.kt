package de.talvovio.meincongstar.features.productchange.configurator

import androidx.compose.runtime.Composable
import de.talvovio.meincongstar.features.productchange.data.OrderDetails
import kotlinx.collections.immutable.ImmutableList

/**
 * Replays SwitchWithInfo with its stored arguments. Here onEvent takes a duration option rather
 * than a ConfiguratorEvent.
 */
@Composable
internal fun SwitchWithInfoContent(
    durationOptions: ImmutableList<OrderDetails.PriceRow>,
    selectedId: String,
    titleId: Int,
    testTag: String,
    onEvent: (OrderDetails.PriceRow) -> Unit,
) {
        SwitchWithInfo(
            durationOptions,
            selectedId,
            titleId,
            testTag,
            onEvent,
        )
}
