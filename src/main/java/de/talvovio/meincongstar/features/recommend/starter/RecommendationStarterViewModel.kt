/*
 * Decides on each resume whether the recommendation flow may start. It loads the selected contract
 * with a progress indicator, then publishes a navigation event if the contract's mgm feature is
 * set, or a failure event otherwise. Both flows are public and mutable, so the screen both
 * observes them and resets uiEvent.
 */
package de.talvovio.meincongstar.features.recommend.starter

import de.talvovio.meincongstar.core.models.contracts.SelectedContractRepository
import de.talvovio.meincongstar.core.util.createActionWithProgress
import de.talvovio.penny.R
import kotlinx.coroutines.flow.MutableStateFlow
import obfuscated.AppLogger
import obfuscated.BaseViewModel
import androidx.lifecycle.viewModelScope
import javax.inject.Inject
import kotlinx.coroutines.CancellationException

class RecommendationStarterViewModel @Inject constructor(
    private val selectedContractRepository: SelectedContractRepository
) : BaseViewModel() {

    val isLoading = MutableStateFlow(false)
    /**
     * A StateFlow skips values equal to the current one. Two identical ShowFailureToastAndFinish
     * data objects in a row would therefore emit only once unless the value is reset to None in
     * between.
     */
    val uiEvent = MutableStateFlow<UiEvent>(UiEvent.None)

    fun onResume() {
        createActionWithProgress(isLoading) {
            val contract = selectedContractRepository.getContract(3600)
            if (contract.features.mgm) {
                uiEvent.value = UiEvent.NavigateToRecommendation
            } else {
                uiEvent.value = UiEvent.ShowFailureToastAndFinish(messageId = R.string.legacy_recommend_failure_mesage)
            }
        }.apply {
            // Cancellation, for example when viewModelScope is cleared, is ignored. Any other
            // error is logged and mapped to a generic message.
            onError = { throwable ->
            if (throwable !is CancellationException) {
                AppLogger.e(throwable, "Unable to start recommendation process")
                uiEvent.value = UiEvent.ShowFailureToastAndFinish(messageId = R.string.action_not_available)
            }
        }
        }.launchIn(viewModelScope, false)
    }

    /**
     * The screen's when branches on these three cases.
     */
    sealed class UiEvent {
        data object None : UiEvent()

        data object NavigateToRecommendation : UiEvent()

        data class ShowFailureToastAndFinish(val messageId: Int) : UiEvent()
    }
}
