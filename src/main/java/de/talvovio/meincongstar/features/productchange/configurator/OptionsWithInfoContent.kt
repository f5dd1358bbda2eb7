package de.talvovio.meincongstar.features.productchange.configurator

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import de.talvovio.meincongstar.features.productchange.data.OrderDetails
import kotlinx.collections.immutable.ImmutableList

/**
 * Holds every argument of one OptionsWithInfo call so it can be replayed with a new composer.
 */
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
) : (Composer, Int) -> Unit {
    /**
     * The incoming mask p2 is ignored. The stored flags are reused instead.
     */
    override fun invoke(p1: Composer, p2: Int) {
        OptionsWithInfo(
            selectedOptionIds = selectedOptionIds,
            title = title,
            testTag = testTag,
            options = options,
            multiSim = multiSim,
            selectedAdditionalSims = selectedAdditionalSims,
            subtitle = subtitle,
            errorText = errorText,
            onEvent = onEvent,
            composer = p1,
            `$changed` = updateChangedFlags(changed or 1),
            `$default` = default
        )
    }
}
