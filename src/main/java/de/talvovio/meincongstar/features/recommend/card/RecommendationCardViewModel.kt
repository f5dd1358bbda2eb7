/*
 * Gives a recommendation card its display state from two sources: the selected contract's mgm
 * feature flag and the skeleton handler's shared loading flag. Both flows are combined into
 * uiState. setLoading writes back into that loading flow, so calls to it change the state the UI
 * sees. A tap on the card navigates to the recommendation start path.
 */
package de.talvovio.meincongstar.features.recommend.card

import de.talvovio.libs.navigation.NavController
import de.talvovio.meincongstar.core.models.contracts.SelectedContractRepository
import de.talvovio.meincongstar.core.tracking.Tracking
import de.talvovio.meincongstar.core.ui.components.SkeletonHandler
import de.talvovio.meincongstar.core.util.mapState
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import androidx.lifecycle.viewModelScope
import obfuscated.BaseViewModel
import obfuscated.CardViewModel
import de.talvovio.injection.ViewModelInject

class RecommendationCardViewModel @ViewModelInject constructor(
    private val navController: NavController,
    selectedContractRepository: SelectedContractRepository,
    private val tracking: Tracking,
    private val skeletonHandler: SkeletonHandler,
) : BaseViewModel(), CardViewModel {

    companion object

    /**
     * A null contract or null features counts as unavailable, so the card stays hidden.
     */
    private val isCardAvailable = selectedContractRepository.getSelectedContractFlow().mapState { contract ->
        contract?.features?.mgm ?: false
    }

    /**
     * Sharing starts eagerly with Hidden, so the card has a defined value before both sources have
     * emitted.
     */
    val uiState: StateFlow<CardState> =
        combine(
            isCardAvailable,
            skeletonHandler.loading,
        ) { available, isLoading ->
            when {
                // Availability is checked before loading, so an unavailable card never shows a
                // skeleton: available=false with isLoading=true gives Hidden.
                !available -> CardState.Hidden
                isLoading -> CardState.Loading
                else -> CardState.Visible
            }
        }
            .stateIn(viewModelScope, SharingStarted.Eagerly, CardState.Hidden)

    override fun setLoading(loading: Boolean) {
        // This is the same flow that uiState reads, so the state switches between Loading and
        // Visible here.
        skeletonHandler.loading.value = loading
    }

    // This card has nothing to load: the flag comes with the selected contract.
    override suspend fun refreshSelectedContract(withLoadingIndicator: Boolean) {
    }

    override fun isAvailable(): StateFlow<Boolean> = isCardAvailable

    /** A tap on the card starts the recommendation as the bottom sheet's entry does. */
    fun handleEvent() {
        navController.navigateToPath("start_recommendation")
    }
}
