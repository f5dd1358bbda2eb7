/*
 * Drives the router configuration card. uiState combines skeleton loading with the selected
 * contract and stays Hidden unless the contract enables providePwResetWebViewContent. When the
 * card shows, Loading takes precedence over Visible. setLoading writes to the skeleton handler,
 * which feeds back into uiState, and isAvailable is derived from uiState.
 */
package de.talvovio.meincongstar.features.fixedrouterconfig

import androidx.lifecycle.viewModelScope
import de.talvovio.libs.navigation.NavController
import de.talvovio.meincongstar.core.models.contracts.SelectedContractRepository
import de.talvovio.meincongstar.core.ui.components.SkeletonHandler
import de.talvovio.meincongstar.core.util.combineStates
import de.talvovio.meincongstar.core.util.mapState
import javax.inject.Inject as InjectConstructor
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.stateIn
import obfuscated.BaseViewModel
import obfuscated.CardViewModel

class FixedRouterConfigCardViewModel @InjectConstructor constructor(
    val navController: NavController,
    private val skeletonHandler: SkeletonHandler,
    private val selectedContractRepository: SelectedContractRepository,
) : BaseViewModel(), CardViewModel {
    override fun setLoading(loading: Boolean) {
        skeletonHandler.loading.value = loading
    }

    override suspend fun refreshSelectedContract(withLoadingIndicator: Boolean) {
        selectedContractRepository.getContract(3600)
    }

    /**
     * True for both Visible and Loading, so a card that is still loading counts as available.
     */
    override fun isAvailable() = uiState.mapState { it != CardState.Hidden }

    /**
     * Collection starts lazily at the first collector, and the value stays Hidden until both
     * sources have emitted.
     */
    val uiState = combineStates(
        skeletonHandler.skeletonVisible(),
        selectedContractRepository.getSelectedContractFlow(),
    ) { isLoading, contract ->
        if (contract?.features?.providePwResetWebViewContent == true) {
            when (isLoading) {
                true -> CardState.Loading
                else -> CardState.Visible
            }
        } else {
            CardState.Hidden
        }
    }.stateIn(viewModelScope, SharingStarted.Lazily, CardState.Hidden)
}
