package obfuscated

import de.talvovio.meincongstar.features.main.mars.Status
import de.talvovio.meincongstar.core.ui.components.DialogState

/**
 * What the contract details show: the contract's data and the dialog over it.
 */
data class FairContractDetailsUiState(
    val contractDetails: ContractDetailsState,
    val progressState: DialogState,
)

/**
 * The contract's data as the details card shows it, dates already formatted; null where the
 * contract has no such value.
 */
data class ContractDetailsState(
    val contractNumber: String?,
    val customerNumber: String?,
    val status: Status?,
    val isPartnerCard: Boolean,
    val startDateService: String?,
    val endDateRequested: String?,
    val earliestEndDate: String?,
    val terminationPeriodString: String?,
    val lastTerminationPeriodDate: String?,
    val showTerminateContract: Boolean,
)
