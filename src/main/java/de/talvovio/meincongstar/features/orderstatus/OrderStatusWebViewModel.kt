/*
 * Decides which order-status page to show and exposes it, together with the loading flag and
 * contract id, as one UI state. On creation it reads the url, contract id and web-token flag from
 * the saved arguments. If the url or the id is missing, it fetches contract summaries and looks
 * for a fixed-line contract in the ordered state. Zero or several matches, or a reported error,
 * set the Finish action, which the screen turns into a back navigation.
 */
package de.talvovio.meincongstar.features.orderstatus

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import de.talvovio.meincongstar.core.domain.ProductType
import de.talvovio.meincongstar.features.main.mars.Status
import de.talvovio.meincongstar.core.models.contracts.ContractSummariesRepository
import de.talvovio.meincongstar.core.util.combineStates
import de.talvovio.meincongstar.core.util.createProgressTracker
import kotlinx.coroutines.flow.MutableStateFlow
import javax.inject.Inject
import obfuscated.BaseViewModel
import obfuscated.OrderStatusWebUiState
import obfuscated.WebViewRequest

class OrderStatusWebViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    private val contractSummariesRepository: ContractSummariesRepository
) : BaseViewModel() {

    /**
     * One-shot navigation signal; the screen sets it back to None after handling it.
     */
    val nextViewAction = MutableStateFlow<NextViewAction>(NextViewAction.None)

    val webViewRequest = MutableStateFlow<WebViewRequest?>(null)
    /**
     * Starts as true and is then overwritten by the web view's loading callback.
     */
    val isLoading = MutableStateFlow(true)

    private val contractId = MutableStateFlow<String?>(null)

    private val progressCounter = MutableStateFlow(0)

    /**
     * A null contractId becomes an empty id and forces isLoading to false; for example, loading
     * true with no id yields isLoading false.
     */
    val uiState = combineStates(
        webViewRequest, isLoading, contractId
    ) { webViewRequest, isLoading, contractId ->
        OrderStatusWebUiState(
            request = webViewRequest,
            contractId = contractId.orEmpty(),
            isLoading = isLoading && contractId != null,
        )
    }

    init {

        val url: String? = savedStateHandle["argument_web_view_url"]
        val contractId: String? = savedStateHandle["argument_contract_id"]
        val requiresWebToken: Boolean? = savedStateHandle["argument_web_view_requires_web_token"]

        if (url != null && contractId != null) {

            // When the web-token flag is missing from the arguments, it defaults to true.
            webViewRequest.value = WebViewRequest(url, requiresWebToken ?: true)
            this.contractId.value = contractId

        } else {
            // Without arguments, the single ordered fixed-line contract is looked up instead
            createProgressTracker(progressCounter) {
                val fixedSoftwareContractAwaitingIntegration =
                    contractSummariesRepository.getContractSummaries(3600)
                        .filter {
                            ProductType.fromApiValue(it.product.type) == ProductType.FIXED && it.state ==
                                    Status.ORDERED
                        }

                // Only a single match is accepted; an empty list or two or more candidates lead to
                // Finish.
                if (fixedSoftwareContractAwaitingIntegration.size == 1) {
                    val contract = fixedSoftwareContractAwaitingIntegration.first()
                    // checkNotNull throws IllegalStateException if the contract has no id.
                    this.contractId.value = checkNotNull(contract.id)

                    // The link's own requiresWebtoken value is used as it is, with no default like
                    // the one in the argument path.
                    checkNotNull(contract.links?.orderStatus).let {
                        webViewRequest.value = WebViewRequest(checkNotNull(it.url), it.requiresWebtoken)
                    }

                } else {
                    nextViewAction.value = NextViewAction.Finish
                }
            }.apply {
                // Errors reported by the tracker also finish the screen instead of leaving it
                // empty.
                onError = {
                    nextViewAction.value = NextViewAction.Finish
                }
            }.launchIn(viewModelScope)
        }
    }

    /**
     * None is the idle state, and Finish asks the screen to go back.
     */
    sealed class NextViewAction {
        data object None : NextViewAction()
        data object Finish : NextViewAction()
    }
}
