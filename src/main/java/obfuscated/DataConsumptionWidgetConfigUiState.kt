package obfuscated

import de.talvovio.meincongstar.core.network.mars.contracts.ContractSummaryDto
import de.talvovio.meincongstar.core.ui.components.DialogState

/**
 * What the widget configuration shows: a dialog (progress or error), the contracts to choose from
 * (empty hides the choice) with the chosen one, and the chosen colours (null: the theme's colour).
 */
data class DataConsumptionWidgetConfigUiState(
    val dialogState: DialogState,
    val contracts: List<ContractSummaryDto>,
    val selectedContract: ContractSummaryDto?,
    val backgroundColor: Int?,
    val textColor: Int?,
    val usedVolumeColor: Int?,
)
