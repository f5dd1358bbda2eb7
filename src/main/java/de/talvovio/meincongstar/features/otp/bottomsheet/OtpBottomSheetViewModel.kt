/*
 * Connects the bottom-sheet UI to the shared `OtpStateHandler`. It exposes the handler's state as
 * `OtpUiState` and writes entered codes back into the handler. On a dismiss event or logout, it
 * navigates using the sheet's back-stack entry and resets the code and sheet state.
 */
package de.talvovio.meincongstar.features.otp.bottomsheet

import androidx.lifecycle.viewModelScope
import de.talvovio.libs.navigation.NavController
import de.talvovio.meincongstar.core.models.oauth.AuthRepository
import de.talvovio.meincongstar.core.util.mapState
import kotlinx.coroutines.launch
import obfuscated.BaseViewModel
import javax.inject.Inject as Inject2
import obfuscated.NavDirections
import obfuscated.OtpUiState

class OtpBottomSheetViewModel @Inject2 constructor(
    private val navController: NavController,
    val otpStateHandler: OtpStateHandler,
    private val authRepository: AuthRepository,
) : BaseViewModel() {

    /**
     * This is the handler's own state object, so writes made here or elsewhere reach every reader.
     */
    val state = otpStateHandler.state
    /**
     * `mapState` wraps each sheet state in an `OtpUiState`, which is what the view collects.
     */
    val uiState = otpStateHandler.state.mapState { OtpUiState(state = it) }

    init {
        // Close the sheet as soon as the user is logged out
        viewModelScope.launch {
            // This collection lasts as long as `viewModelScope`. Every false emission runs
            // `dismissSheet` again, including repeated ones.
            authRepository.isAuthenticatedFlow().collect { isAuthenticated ->
                if (!isAuthenticated) {
                    dismissSheet()
                }
            }
        }
    }

    fun handleEvent(event: OtpBottomSheetEvent) {
        when (event) {
            is OtpBottomSheetEvent.CodeEntered -> {
                // The entered code is stored without any check here.
                otpStateHandler.codeState.value =
                    OtpStateHandler.CodeModel(code = event.code, delay = true)
            }

            OtpBottomSheetEvent.Dismiss -> {
                dismissSheet()
            }
        }
    }

    private fun dismissSheet() {
        // If no entry with route "otp_bottom_sheet" is on the back stack, no navigation happens,
        // but the reset below still runs.
        navController.getCurrentBackStack()
            .firstOrNull { it.route == "otp_bottom_sheet" }
            ?.let { backStackEntry ->
                navController.navigate(
                    NavDirections(backStackEntry)
                )
            }
        // Resetting to an empty code and `Request` makes the next opening start at the request
        // step.
        otpStateHandler.codeState.value = OtpStateHandler.CodeModel(code = "", delay = false)
        otpStateHandler.state.value = OtpSheetState.Request
    }

}
