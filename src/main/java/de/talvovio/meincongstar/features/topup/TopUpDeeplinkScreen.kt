/*
 * Acts as an invisible router for the top-up deep link: it renders no UI, asks the view model to
 * check the contract on each resume, and reacts to the state that check produces. A prepaid
 * contract leads to StartScreen, which navigates to its path. A non-prepaid contract or any error
 * leads to Idle, which shows an error toast and pops back. Home also pops, and the view model's
 * restart is called after every state the observer receives.
 */
package de.talvovio.meincongstar.features.topup

import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import androidx.lifecycle.viewModelScope
import de.talvovio.meincongstar.core.domain.ProductType
import de.talvovio.meincongstar.core.ui.BaseScreen
import de.talvovio.meincongstar.core.util.observeWithLifecycle
import de.talvovio.penny.R
import de.talvovio.meincongstar.shared.util.TalvovioToast
import javax.inject.Inject
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import obfuscated.AppLogger
import obfuscated.Contract
import obfuscated.NavOptions
import obfuscated.ScreenLifecycleOwner
import obfuscated.ScreenState

class TopUpDeeplinkScreen(arguments: Bundle) : BaseScreen(arguments) {

    private val viewModel: TopUpDeeplinkViewModel by viewModels()

    @Inject
    lateinit var talvovioToast: TalvovioToast

    /**
     * Runs on every resume, so each return to this screen launches a new contract check.
     */
    override fun onResume() {
        viewModel.openDeepLink()
    }

    override fun onCreate(activity: ComponentActivity, lifecycleOwner: ScreenLifecycleOwner, screenState: ScreenState) {
        super.onCreate(activity, lifecycleOwner, screenState)

        // The observer handles each emitted state and then calls restart, Initial included.
        viewModel.uiState.observeWithLifecycle(lifecycleOwner) { uiState ->
            when (uiState) {
                is TopUpDeeplinkViewModel.Screen.Idle -> {
                    // Idle is reached only through the catch block in openDeepLink, so the user
                    // sees a long error toast and the screen is then left.
                    talvovioToast.show(activity, getString(R.string.top_up_error), Toast.LENGTH_LONG)
                    navController.popBackStack()
                }
                is TopUpDeeplinkViewModel.Screen.StartScreen -> {
                    navigate(NavOptions(null))
                    // The target path comes from the StartScreen state itself, not from this
                    // screen's arguments.
                    navController.navigateToPath(uiState.path, options = NavOptions(null))
                }
                is TopUpDeeplinkViewModel.Screen.Home -> {
                    navController.popBackStack()
                }
                is TopUpDeeplinkViewModel.Screen.Initial -> {
                    //do nothing
                }
            }
            viewModel.restart()
        }
    }

    @Composable
    override fun Content() = Unit

}

// Only prepaid contracts may open the top-up deep link; any failure ends in the error state.
private fun TopUpDeeplinkViewModel.openDeepLink() {
    viewModelScope.launch {
        try {
            // Suspends until the contract flow emits a non-null value and uses only that first
            // one; if the flow ends without one, first throws and the catch turns that into Idle.
            val currentContract: Contract = contract.filterNotNull().first()
            if (currentContract.product.productType != ProductType.PRE_PAID) {
                // Throwing sends the non-prepaid case through the same catch, so it is logged and
                // ends in Idle like any other failure.
                throw RuntimeException("Topup deep link should not be opened for POSTPAID contracts")
            }
            uiState.value = TopUpDeeplinkViewModel.Screen.StartScreen()
        } catch (e: Throwable) {
            AppLogger.error(e, "Unable to open topup deep link: ${e.message}")
            uiState.value = TopUpDeeplinkViewModel.Screen.Idle
        }
    }
}
