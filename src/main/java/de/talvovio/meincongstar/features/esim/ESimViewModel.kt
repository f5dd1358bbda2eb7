package de.talvovio.meincongstar.features.esim

import android.os.Bundle
import de.talvovio.libs.navigation.NavController
import de.talvovio.meincongstar.core.models.contracts.ContractSummariesRepository
import de.talvovio.meincongstar.core.models.contracts.SelectedContractRepository
import de.talvovio.meincongstar.core.util.combineStates
import javax.inject.Inject
import obfuscated.BaseViewModel

/**
 * Offers the activation of the selected contract's eSIM while the contract has one that can be
 * activated; the activation itself happens in the contract's details.
 */
class ESimViewModel @Inject constructor(
    private val navController: NavController,
    selectedContractRepository: SelectedContractRepository,
    contractSummariesRepository: ContractSummariesRepository,
) : BaseViewModel() {

    val state = combineStates(
        selectedContractRepository.systemDataStore.contractIdState,
        contractSummariesRepository.contractSummaries,
    ) { contractId, summaries ->
        val contract = summaries?.firstOrNull { it.id == contractId }
        if (contract != null && contract.simType == "ESIM" && contract.canActivateSim) {
            ESimState.Visible(contract.id)
        } else {
            ESimState.Hidden
        }
    }

    /** Opens the details of the contract, where its eSIM is activated. */
    fun activate(contractId: String) {
        navController.navigateToPath("contract_details", Bundle().apply { putString("contract id", contractId) })
    }
}
