package de.talvovio.meincongstar.features.productchange.configurator

import androidx.compose.runtime.Composable
import de.talvovio.meincongstar.features.productchange.data.OrderDetails
import kotlinx.collections.immutable.ImmutableList

/**
 * Holds every argument of one OptionsWithInfo call so it can be replayed with a new composer.
 */
@Composable
internal fun OptionsWithInfoContent(
    selectedOptionIds: List<String>,
    title: String,
    testTag: String,
    options: ImmutableList<OrderDetails.ProductOption>,
    multiSim: OrderDetails.OrderSimList,
    selectedAdditionalSims: ImmutableList<OrderDetails.AdditionalSim>,
    subtitle: String,
    errorText: String,
    onEvent: (ConfiguratorEvent) -> Unit,
) {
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
