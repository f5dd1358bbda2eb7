/*
 * Builds the contract-selection header from the selected contract and the loaded contract
 * summaries, and turns header clicks into navigation. A contract id in the saved state takes
 * priority over the stored selection, and it is matched against the summaries list. uiState maps
 * that contract to a phone number or fallback label plus the product title, and updates whenever
 * either source changes.
 */
package de.talvovio.meincongstar.core.ui.components.fairtheme.contractselection

import android.content.res.Resources

import androidx.lifecycle.SavedStateHandle

import de.talvovio.libs.navigation.NavController
import de.talvovio.meincongstar.core.domain.ProductType
import de.talvovio.meincongstar.core.models.contracts.ContractSummariesRepository
import de.talvovio.meincongstar.core.models.contracts.SelectedContractRepository
import androidx.lifecycle.viewModelScope
import de.talvovio.meincongstar.core.util.combineStates
import de.talvovio.meincongstar.core.util.launchCatching
import de.talvovio.meincongstar.core.util.mapState
import de.talvovio.penny.R

import de.talvovio.meincongstar.features.changecontactdata.mars.PhoneNumber
import obfuscated.BaseViewModel
import obfuscated.ContractSelectionHeaderUiState

class ContractSelectionHeaderViewModel @javax.inject.Inject constructor(
    private val navController: NavController,
    private val resources: Resources,
    selectedContractRepository: SelectedContractRepository,
    private val contractSummariesRepository: ContractSummariesRepository,
    savedStateHandle: SavedStateHandle,
) : BaseViewModel() {

    /**
     * Null while the summaries are still null or when no summary has the chosen id; if ids repeat,
     * the first match wins.
     */
    private val contractSummary = combineStates(
        selectedContractRepository.systemDataStore.contractIdState.mapState { selectedContractId ->
            val savedContractId = savedStateHandle.get<String>("argument_contract_id")
            // A non-null navigation argument overrides the stored selection, so a screen opened
            // for one contract keeps showing it.
            savedContractId ?: selectedContractId
        },
            contractSummariesRepository.contractSummaries
        ) { selectedContractId, contractSummaries ->
            contractSummaries?.firstOrNull { it.id == selectedContractId }
        }

    /**
     * For area code 0171 and cli 1234567, the format pattern places a non-breaking space between
     * the two parts so they never wrap apart. No contract or no msisdn gives an empty string.
     */
    val uiState = contractSummary.mapState { vertrag ->
        val tarif =
            if (vertrag != null) vertrag.msisdn?.let { PhoneNumber(it.areaCode, it.cli) }?.format("%1\$s\u00a0%2\$s").orEmpty() else ""

        val header = when {
            // With no contract the header is empty; a contract with a number shows that number.
            vertrag == null || tarif.isNotBlank() -> tarif
            // Only a contract without a number gets here: fixed-line products get their own
            // fallback text, and every other type gets the generic tariff label.
            ProductType.fromApiValue(contractSummary.value?.product?.type) == ProductType.FIXED ->
                resources.getString(R.string.fixed_customer_missing_msisdn_fallback)

            else -> resources.getString(R.string.your_tariff)
        }

        ContractSelectionHeaderUiState(
            msisdn = header,
            contractDescription = vertrag?.product?.title.orEmpty(),
        )
    }

    /** Reloads the contracts without taking a cached answer; a failure leaves the header as it is. */
    fun refreshContractSummaries() {
        // Runs in viewModelScope, so the load is cancelled when the view model is cleared.
        launchCatching({ contractSummariesRepository.getContractSummaries(0) }, viewModelScope)
    }

    /**
     * Each event only triggers navigation by path and leaves the view model's state unchanged.
     */
    fun handleEvent(event: ContractSelectionHeaderEvent) {
        when (event) {
            ContractSelectionHeaderEvent.ContractsClicked -> navController.navigateToPath("contracts")
            ContractSelectionHeaderEvent.PostboxClicked -> navController.navigateToPath("postbox_list")
        }
    }
}
