/*
 * Stores duration price rows, a selected id, a title id, a test tag and a price-row callback for a
 * later SwitchWithInfo call drawn by invoke.
 */
package de.talvovio.meincongstar.features.productchange.configurator

import androidx.compose.runtime.Composable
import de.talvovio.meincongstar.features.productchange.data.OrderDetails
import kotlinx.collections.immutable.ImmutableList

private class SwitchWithInfoContent(
    private val durationOptions: ImmutableList<OrderDetails.PriceRow>,
    private val selectedId: String,
    private val titleId: Int,
    private val testTag: String,
    private val onEvent: (OrderDetails.PriceRow) -> Unit,
    private val changed: Int,
) {
    /**
     * Draws the stored call.
     */
    @Composable
    fun invoke() {
        // Arguments go by position, so their order must match SwitchWithInfo's parameters.
        SwitchWithInfo(
            durationOptions,
            selectedId,
            titleId,
            testTag,
            onEvent,
        )
    }
}
