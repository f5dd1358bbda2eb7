/*
 * Lists the user actions on the widget configuration screen as a sealed hierarchy, so a when over
 * it can be exhaustive. Cases with a payload are data classes and cases without one are data
 * objects.
 */
package de.talvovio.meincongstar.features.widget.compose

import de.talvovio.meincongstar.features.widget.DataConsumptionWidgetConfigViewModel
import de.talvovio.meincongstar.core.network.mars.contracts.ContractSummaryDto as Contract

sealed class DataConsumptionWidgetConfigurationEvent {
    data class SelectContractClick(val contract: Contract) : DataConsumptionWidgetConfigurationEvent()
    data object DialogConfirmClick : DataConsumptionWidgetConfigurationEvent()
    data object DialogDismissClick : DataConsumptionWidgetConfigurationEvent()
    /**
     * Carries the colour as a plain Int, while PickColor carries a ColorToPick value from the view
     * model.
     */
    data class SetCurrentColorClick(val color: Int) : DataConsumptionWidgetConfigurationEvent()
    data class PickColor(val color: DataConsumptionWidgetConfigViewModel.ColorToPick) : DataConsumptionWidgetConfigurationEvent()
    data object ApplyClick : DataConsumptionWidgetConfigurationEvent()
    data object BackClick : DataConsumptionWidgetConfigurationEvent()
}
