/*
 * Decides what to do with each contract list collected from the repository: auto-select the only
 * administrable contract, finish at once when the deep-link contract is already the stored one, or
 * show the list. It writes the list into the view model's contracts state first, so the item lists
 * derived from it update, and a list equal to the one already held is ignored.
 */
package de.talvovio.meincongstar.features.contractselection

import kotlinx.coroutines.flow.FlowCollector

import de.talvovio.meincongstar.core.network.mars.contracts.ContractSummaryDto as ContractSummary

class ContractListCollector(private val viewModel: ContractSelectionViewModel) : FlowCollector<List<ContractSummary>> {
    // Applies a changed contract list: auto-selects a single administrable contract,
    // finishes for an already selected deep link contract, or shows the list.
    override suspend fun emit(value: List<ContractSummary>) {
        // Equal lists skip everything below, so a repeated emission cannot start a second
        // selection or navigation.
        if (value != viewModel.contracts.value) {
            viewModel.contracts.value = value
            val administrableContracts = value.filter { contract ->
                contract.isAdministrable()
            }

            val selectedAdministrableContract = viewModel.selectedContractRepository.systemDataStore.contractId
            val autoSelectSingleActiveContract = viewModel.autoSelectSingleActiveContract
            when {
                autoSelectSingleActiveContract && administrableContracts.size == 1 -> {
                    // checkNotNull throws if the single administrable contract has no id.
                    val contractId = checkNotNull(administrableContracts.single().id)
                    val activeSelectedContractId = viewModel.selectedContractRepository.getSelectedContractFlow().value?.contractId
                    // If that contract is already the active one, the selection request is skipped
                    // and the screen only finishes.
                    if (contractId == activeSelectedContractId) {
                        viewModel.finish(contractId)
                    } else {
                        viewModel.chooseContractAndNavigate(contractId)
                    }
                }

                // Only reached when auto-selection did not apply, for example with two
                // administrable contracts.
                viewModel.deepLinkSuggestedContractId != null &&
                        viewModel.deepLinkSuggestedContractId == selectedAdministrableContract -> {
                    viewModel.finish(viewModel.deepLinkSuggestedContractId)
                }

                else -> {
                    viewModel.isLoading.value = true

                    // An empty list raises NoContracts; a non-empty one clears any earlier error
                    // flag.
                    if (value.isEmpty()) {
                        viewModel.contractStateEvents.value = ContractSelectionViewModel.ContractSelectionEvent.NoContracts
                    } else {
                        viewModel.contractsError.value = false
                    }
                }
            }
        }
    }
}
