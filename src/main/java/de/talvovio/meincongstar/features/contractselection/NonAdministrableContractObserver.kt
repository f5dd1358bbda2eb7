/*
 * Keeps the stored contract selection consistent with the contract summaries for as long as the
 * process runs. Each time a non-null list of summaries is emitted, the stored selected id is
 * checked against it. If that contract is missing or not administrable and the user is
 * authenticated, the code acts in one of two ways. When exactly one administrable contract exists,
 * it is made active through SelectedContractRepository. Otherwise the stored id is cleared to "-1"
 * and authRepository.authState is set to ForceContractSelection.
 */
package de.talvovio.meincongstar.features.contractselection

import android.app.Application
import de.talvovio.meincongstar.core.SystemDataStore
import de.talvovio.meincongstar.core.models.contracts.ContractSummariesRepository
import de.talvovio.meincongstar.core.models.contracts.SelectedContractRepository
import de.talvovio.meincongstar.core.models.oauth.AuthNavigationEvent
import de.talvovio.meincongstar.core.models.oauth.AuthRepository
import de.talvovio.meincongstar.core.network.mars.contracts.ContractSummaryDto as ContractDetailsState
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch
import obfuscated.AppDispatchers
import obfuscated.AppLogger
import obfuscated.ApplicationObserver
import javax.inject.Inject
import obfuscated.Repository
import javax.inject.Singleton

/**
 * Ensures that the selected contract is still administrable. If not, the only
 * administrable contract is selected, or else the selection is reset and the
 * user has to choose a contract.
 */
@Repository
@Singleton
class NonAdministrableContractObserver @Inject constructor(
    private val contractSummariesRepository: ContractSummariesRepository,
    private val selectedContractRepository: SelectedContractRepository,
    private val systemDataStore: SystemDataStore,
    private val authRepository: AuthRepository
) : ApplicationObserver() {

    override fun appCreated(app: Application) {
        // The collector runs in GlobalScope, so it is not tied to any screen, and each call of
        // appCreated starts another collector.
        GlobalScope.launch(AppDispatchers.default) {
            contractSummariesRepository
                .contractSummaries
                .filterNotNull()
                .collect(::checkForNonAdministrableContract)
        }
    }

    private fun checkForNonAdministrableContract(
        contracts: List<ContractDetailsState>
    ) {
        val selectedContractId = systemDataStore.contractId
        // "-1" marks that no contract is selected, so there is nothing to validate; the reset
        // branch below writes this same value.
        if (selectedContractId == "-1") {
            return
        }

        // An id that is absent from the list gives null here, which fails the next test the same
        // way a non-administrable contract does.
        val selectedContract = contracts.find { it.id == selectedContractId }

        if (selectedContract?.isAdministrable() == true) {
            // Everything is ok so far
            return
        }

        if (authRepository.isAuthenticated().not()) {
            // This check does only make sense once authenticated.
            return
        }

        // Example: with three contracts of which one is administrable, that one is auto-selected;
        // with zero or two administrable contracts, the selection is reset.
        val activeTariffContracts = contracts.filter(ContractDetailsState::isAdministrable)
        val autoSelectContract = activeTariffContracts.size == 1
        if (autoSelectContract) {
            val contractToAutoSelect = activeTariffContracts.first()
            AppLogger.info("Auto-selecting the only active contract with id ${contractToAutoSelect.id}")
            // This runs in a separate coroutine, so the collector returns without waiting for the
            // activation.
            GlobalScope.launch(AppDispatchers.default) {
                try {
                    // A null id, or any exception from setActiveContract, falls back to forcing a
                    // manual selection.
                    val contractIdToAutoSelect = checkNotNull(contractToAutoSelect.id)
                    selectedContractRepository.setActiveContract(contractIdToAutoSelect)
                } catch (e: Exception) {
                    authRepository.authState.value = AuthNavigationEvent.ForceContractSelection
                }
            }
        } else {
            // Once the stored id is cleared, later emissions return early at the "-1" check
            // instead of forcing the selection again.
            systemDataStore.contractIdState.value = "-1"
            authRepository.authState.value = AuthNavigationEvent.ForceContractSelection
        }
    }
}
