package de.talvovio.meincongstar.features.productchange.configurator

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import de.talvovio.meincongstar.features.productchange.data.OrderDetails
import kotlinx.collections.immutable.ImmutableList

/**
 * Replays SwitchWithInfo with its stored arguments. Here onEvent takes a duration option rather
 * than a ConfiguratorEvent.
 */
private class SwitchWithInfoContent(
    private val durationOptions: ImmutableList<OrderDetails.DurationOption>,
    private val selectedId: String,
    private val titleId: Int,
    private val testTag: String,
    private val onEvent: (OrderDetails.DurationOption) -> Unit,
    private val changed: Int,
) : (Composer, Int) -> Unit {
    /**
     * The incoming mask is ignored, and bit 0 is set to force the body to run.
     */
    override fun invoke(composer: Composer, p2: Int) {
        SwitchWithInfo(
            durationOptions,
            selectedId,
            titleId,
            testTag,
            onEvent,
            composer,
            updateChangedFlags(changed or 1)
        )
    }
}
