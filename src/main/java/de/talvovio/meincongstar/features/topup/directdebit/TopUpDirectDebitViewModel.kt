package de.talvovio.meincongstar.features.topup.directdebit

import de.talvovio.meincongstar.core.domain.ProductType
import de.talvovio.meincongstar.core.models.contracts.SelectedContractRepository
import de.talvovio.meincongstar.core.network.mars.topup.TopUpRequest
import de.talvovio.meincongstar.core.tracking.Tracking
import de.talvovio.meincongstar.core.util.combineStates2
import de.talvovio.meincongstar.core.util.mapState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import obfuscated.BaseViewModel
import obfuscated.Inject
import obfuscated.UiState
import obfuscated.viewModelScope

class TopUpDirectDebitViewModel @Inject constructor(
    selectedContractRepository: SelectedContractRepository,
    val tracking: Tracking,
) : BaseViewModel() {

    sealed class Effect {
        data object None : Effect()
        data object Finish : Effect()

        data class StartDirectDebit(val amount: TopUpRequest.Amount) : Effect()
    }

    private val selectedContract = selectedContractRepository.getSelectedContractFlow()

    /**
     * The non-breaking space keeps both msisdn parts on one line; no contract gives a null msisdn.
     */
    private val msisdnFlow = selectedContract.mapState { contract ->
        contract?.msisdn?.format("%1\$s\u00a0%2\$s")
    }

    /**
     * Starts with the first entry selected.
     */
    private val selectedAmountIndexFlow = MutableStateFlow(0)

    val uiState = combineStates2(
        selectedAmountIndexFlow,
        msisdnFlow
    ) { selectedAmountIndex, msisdn ->
        UiState(
            selectedAmountIndex = selectedAmountIndex,
            msisdn = msisdn,
            1
        )
    }

    val effect = MutableStateFlow<Effect>(Effect.None)

    init {
        viewModelScope.launch {
            // finish this screen when there is no selected contract or it is not a prepaid one
            selectedContract.collect {
                // A null id also covers a null contract, so the product check only runs on a
                // present contract. Finish is never reset here, so a later valid contract does not
                // undo it.
                if (it?.id == null || it.product.productType != ProductType.PRE_PAID) {
                    effect.value = Effect.Finish
                }
            }
        }
    }
}
