package de.talvovio.meincongstar.features.otp.bottomsheet

import androidx.lifecycle.viewModelScope
import de.talvovio.libs.navigation.NavController
import de.talvovio.meincongstar.core.models.oauth.AuthRepository
import de.talvovio.meincongstar.core.util.mapState
import kotlinx.coroutines.launch
import obfuscated.BaseViewModel
import obfuscated.Inject2
import obfuscated.NavDirections

class OtpBottomSheetViewModel @Inject2 constructor(
    private val navController: NavController,
    private val otpStateHandler: OtpStateHandler,
    private val authRepository: AuthRepository,
) : BaseViewModel() {

    val state = otpStateHandler.stateFlow
    val uiState = otpStateHandler.state.mapState { OtpUiState(state = it) }

    init {
        // Close the sheet as soon as the user is logged out
        viewModelScope.launch {
            // Every false emission dismisses, including the first one if the user is already
            // logged out when collection starts.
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
                // The entered code is stored as valid without any check here.
                otpStateHandler.pin.value =
                    OtpStateHandler.Input(value = event.code, isValid = true)
            }

            OtpBottomSheetEvent.Dismiss -> {
                dismissSheet()
            }
        }
    }

    /**
     * Navigates only if the sheet's route is on the back stack, but the pin and state reset always
     * runs, so the next opening starts at Request with an empty pin.
     */
    private fun dismissSheet() {
        navController.getCurrentBackStack()
            .firstOrNull { it.route == "otp_bottom_sheet" }
            ?.let { backStackEntry ->
                navController.navigateWithDefaultTransition(
                    NavDirections(backStackEntry)
                )
            }
        otpStateHandler.pin.value = OtpStateHandler.Input(value = "", isValid = false)
        otpStateHandler.state.value = OtpSheetState.Request
    }

}
