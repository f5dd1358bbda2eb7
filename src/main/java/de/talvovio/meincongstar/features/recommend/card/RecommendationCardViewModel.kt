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
import obfuscated.ObservableState
import obfuscated.ViewModelInject

class RecommendationCardViewModel @ViewModelInject constructor(
    private val navController: NavController,
    selectedContractRepository: SelectedContractRepository,
    private val tracking: Tracking,
    private val skeletonHandler: SkeletonHandler,
) : BaseViewModel(), CardViewModel {

    companion object

    /**
     * A null contract or missing features counts as unavailable, so the card stays hidden until
     * the selected contract reports cardAvailable as true.
     */
    private val isCardAvailable = selectedContractRepository.selectedContractFlow.mapState { contract ->
        contract?.features?.cardAvailable ?: false
    }

    /**
     * Sharing starts eagerly with Hidden as the first value, so collectors never see the card
     * before the first combined result.
     */
    val uiState: StateFlow<CardState> =
        combine(
            isCardAvailable,
            skeletonHandler.loading,
        ) { available, isLoading ->
            when {
                // Availability is checked before loading, so an unavailable card never shows a
                // skeleton even while loading is true.
                !available -> CardState.Hidden
                isLoading -> CardState.Loading
                else -> CardState.Visible
            }
        }
            .stateIn(viewModelScope, SharingStarted.Eagerly, CardState.Hidden)

    override fun setLoading(loading: Boolean) {
        skeletonHandler.setLoading(loading)
    }

    // This card has nothing to emit.
    override suspend fun emitLoading(loading: Boolean) {
    }

    override fun getCardAvailable(): ObservableState<Boolean> = isCardAvailable
}
