/*
 * Holds every argument for one OptionsWithInfo call and draws it from the composable invoke, so
 * the call can be made again with the same options, selections, texts and event sink.
 */
package de.talvovio.meincongstar.features.productchange.configurator

import androidx.compose.runtime.Composable
import de.talvovio.meincongstar.features.productchange.data.OrderDetails
import kotlinx.collections.immutable.ImmutableList

private class OptionsWithInfoContent(
    private val selectedOptionIds: List<String>,
    private val title: String,
    private val testTag: String,
    private val options: ImmutableList<OrderDetails.ProductOption>,
    private val multiSim: OrderDetails.OrderSimList,
    private val selectedAdditionalSims: ImmutableList<OrderDetails.AdditionalSim>,
    private val subtitle: String,
    private val errorText: String,
    private val onEvent: (ConfiguratorEvent) -> Unit,
    private val changed: Int,
    private val default: Int,
) {
    /**
     * Draws the stored call; the stored flags are not needed by the Compose plugin.
     */
    @Composable
    fun invoke() {
        // Two arguments are renamed here: multiSim is passed as additionalSims and subtitle as
        // monthlyTerminationText, so the termination text must arrive as subtitle.
        OptionsWithInfo(
            selectedOptionIds = selectedOptionIds,
            title = title,
            testTag = testTag,
            options = options,
            additionalSims = multiSim,
            selectedAdditionalSims = selectedAdditionalSims,
            monthlyTerminationText = subtitle,
            errorText = errorText,
            onEvent = onEvent,
        )
    }
}
