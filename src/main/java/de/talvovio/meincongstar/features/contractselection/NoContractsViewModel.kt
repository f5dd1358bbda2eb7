package de.talvovio.meincongstar.features.contractselection

import androidx.lifecycle.viewModelScope
import de.talvovio.meincongstar.core.models.oauth.AuthRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import obfuscated.BaseViewModel
import obfuscated.Inject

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
    }

    /**
     * Starts as Idle, and handleEvent never sets Idle again.
     */
    val state = MutableStateFlow<Event>(Event.Idle)
    fun handleEvent(event: Event) {
        if (event == Event.Logout) {
            // State changes only after logoutUser returns; if it throws, the state stays as it
            // was.
            viewModelScope.launch {
                authRepository.logoutUser()
                state.value = Event.Postbox
            }
        } else if (event == Event.Postbox) {
            state.value = Event.Logout
        }
    }
}
