/*
 * Keeps the direct debit top-up screen's state and turns its actions into effects. The selected
 * contract flow feeds the formatted number in the UI state. It also feeds an init collector that
 * finishes the screen when the contract is missing or not prepaid. Amount taps store an index into
 * the amount entries, and continue reads that index back.
 */
package de.talvovio.meincongstar.features.topup.directdebit

import de.talvovio.meincongstar.core.domain.ProductType
import de.talvovio.meincongstar.core.models.contracts.SelectedContractRepository
import de.talvovio.meincongstar.core.network.mars.topup.TopUpRequest
import de.talvovio.meincongstar.core.tracking.Tracking
import androidx.lifecycle.viewModelScope
import de.talvovio.meincongstar.core.util.combineStates
import de.talvovio.meincongstar.core.util.mapState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import obfuscated.BaseViewModel
import javax.inject.Inject

/** The amounts offered, the chosen one's index and the number that is topped up. */
data class TopUpDirectDebitUiState(
    val selectedAmountIndex: Int,
    val msisdn: String?,
    val amounts: List<TopUpRequest.Amount>,
)

class TopUpDirectDebitViewModel @Inject constructor(
    selectedContractRepository: SelectedContractRepository,
    val tracking: Tracking,
) : BaseViewModel() {

    /**
     * None is the starting value, before any action or contract check has run.
     */
    sealed class Effect {
        data object None : Effect()
        data object Finish : Effect()

        data class StartDirectDebit(val amount: TopUpRequest.Amount) : Effect()
    }

    private val selectedContract = selectedContractRepository.getSelectedContractFlow()

    /**
     * Null when no contract is selected; otherwise the number's two parts are joined by a no-break
     * space.
     */
    private val msisdnFlow = selectedContract.mapState { contract ->
        contract?.msisdn?.format("%1\$s\u00a0%2\$s")
    }

    /**
     * Starts at 0, so the first amount is preselected until a tap changes it.
     */
    private val selectedAmountIndexFlow = MutableStateFlow(0)

    val uiState = combineStates(
        selectedAmountIndexFlow,
        msisdnFlow
    ) { selectedAmountIndex, msisdn ->
        TopUpDirectDebitUiState(
            selectedAmountIndex = selectedAmountIndex,
            msisdn = msisdn,
            TopUpRequest.Amount.entries
        )
    }

    val effect = MutableStateFlow<Effect>(Effect.None)

    fun handleEvent(action: Action) {
        val amounts = TopUpRequest.Amount.entries
        when (action) {
            is Action.TopUpAmountClick -> selectedAmountIndexFlow.value = amounts.indexOf(action.amount)
            // Reads the stored index, so without a tap it starts direct debit for the first
            // amount.
            Action.OnContinueClick -> effect.value = Effect.StartDirectDebit(amounts[selectedAmountIndexFlow.value])
        }
    }

    init {
        viewModelScope.launch {
            // finish this screen when there is no selected contract or it is not a prepaid one
            selectedContract.collect {
                // A null contract or a missing contractId stops the check before productType is
                // read.
                if (it?.contractId == null || it.product.productType != ProductType.PRE_PAID) {
                    effect.value = Effect.Finish
                }
            }
        }
    }
}
