/*
 * Loads the option groups and the selected contract in parallel. If saved state holds an optionId,
 * it then selects that option's page and opens its checkout. Last, it publishes the contract and
 * leaves the screen when no groups exist. Exceptions from either fetch propagate to the caller.
 */
package de.talvovio.meincongstar.features.options

import de.talvovio.penny.R
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import obfuscated.AvailableOption
import obfuscated.AvailableOptionPredicate

internal suspend fun OptionsViewModel.loadDataBody() {
    // Clears an earlier error dialog so that a retry starts again from the computed state.
    stateOverride.value = null

    coroutineScope {
        // always load the possible options
        val optionsJob = async {
            optionGroups.value = optionGroupsRepository.getOptionGroups()
        }
        val contractDeferred = async { selectedContractRepository.getContract(0) }

        // load contract in parallel because we need it to determine if we can order multi cards
        optionsJob.join()

        val selectedContract = contractDeferred.await()

        // show checkout screen if there is an option required
        val optionGroups = optionGroups.value
        if (optionGroups.isNotEmpty()) {
            // find option that should be ordered
            val allOptions = optionGroups.fold(mutableListOf<AvailableOption>()) { acc: MutableList<AvailableOption> , group ->
                acc.addAll(group.availableOptions)
                acc
            }

            val optionId = savedStateHandle.get<String>("optionId")
            if (!optionId.isNullOrEmpty()) {
                val foundOption = allOptions.find {
                    // Only the first comma-separated id counts, so "a,b" looks up "a", and the
                    // option must also be in a selectable state.
                    it.productId == optionId.split(",").first() && it.toggleState in AvailableOptionPredicate.selectableStates
                }

                if (foundOption == null) {
                    notificationHandler.showErrorResId(R.string.option_not_available, "options")
                } else {
                    val groupId = foundOption.type
                    // An index of -1 leaves the current page unchanged.
                    optionGroups.indexOfFirst { it.type == groupId }.let {
                        if (it >= 0) {
                            selectedIndex.value = it
                        }
                    }

                    showCheckout(selectedContract, foundOption)
                }
            }
        }

        // Set only after any checkout navigation, so uiState sees the contract from this point on.
        contract.value = selectedContract
        if (this@loadDataBody.optionGroups.value.isEmpty()) {
            notificationHandler.showErrorResId(de.talvovio.penny.R.string.option_management_not_available, "contract")
            navController.popBackStack()
        }
    }
}
