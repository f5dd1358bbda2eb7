package de.talvovio.meincongstar.features.contractselection

import androidx.lifecycle.viewModelScope
import de.talvovio.meincongstar.core.models.oauth.AuthRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import obfuscated.BaseViewModel
import javax.inject.Inject

class NoContractsViewModel @Inject constructor(
    private val authRepository: AuthRepository
) : BaseViewModel() {

    sealed class Event {
        /**
         * User wants to go to the postbox, they have no contracts
         */
        object Postbox : Event()

        /**
         * User wants to log out
         */
        object Logout : Event()

        /**
         * User hasn't taken any action yet.
         */
        object Idle : Event()

        /**
         * User leaves the screen
         */
        object Back : Event()
    }

    /**
     * Where the screen goes next: to the postbox (Back), away from this screen (Dismiss), or
     * nowhere yet (None).
     */
    sealed class NextAction {
        object Back : NextAction()
        object Dismiss : NextAction()
        object None : NextAction()
    }

    /**
     * Starts as None; the screen sets None again once it has acted on a value.
     */
    val state = MutableStateFlow<NextAction>(NextAction.None)
    fun handleEvent(event: Event) {
        if (event == Event.Logout) {
            // State changes only after logoutUser returns; if it throws, the state stays as it
            // was.
            viewModelScope.launch {
                authRepository.logoutUser()
                state.value = NextAction.Dismiss
            }
        } else if (event == Event.Postbox) {
            state.value = NextAction.Back
        } else if (event == Event.Back) {
            state.value = NextAction.Dismiss
        }
    }
}
