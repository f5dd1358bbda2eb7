package de.talvovio.meincongstar.features.login

import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import androidx.lifecycle.viewModelScope
import com.google.android.gms.auth.api.phone.SmsRetriever
import de.talvovio.libs.navigation.NavController
import de.talvovio.meincongstar.core.ui.BaseScreen
import de.talvovio.meincongstar.core.util.launchAndCollect
import de.talvovio.meincongstar.features.login.LoginViewModel.NavigationEvent
import de.talvovio.penny.R
import kotlinx.coroutines.launch
import obfuscated.AppLogger
import obfuscated.BackStackEntry
import obfuscated.DebugMenuHandler
import obfuscated.FeatureFlags
import obfuscated.Inject
import obfuscated.NavigateToPath
import obfuscated.NavigationArgs
import obfuscated.NavigationOptions
import obfuscated.ReceiverCompat
import obfuscated.ResourceProvider
import obfuscated.Route
import obfuscated.RouteDestination
import obfuscated.SmsReceiver
import obfuscated.SmsRetrieval
import obfuscated.UnknownLinkEvent
import obfuscated.UrlLauncher
import obfuscated.d40
import obfuscated.plus
import obfuscated.toTrackingData

/**
 * Login entry screen. It turns LoginViewModel navigation events into navigation and keeps an SMS
 * retriever receiver for code verification.
 */
class LoginScreen(arguments: Bundle) : BaseScreen(arguments) {

    @Inject
    lateinit var urlLauncher: UrlLauncher

    @Inject
    lateinit var resourceProvider: ResourceProvider

    @Inject
    lateinit var debugMenuHandler: DebugMenuHandler

    @Inject
    lateinit var smsRetrieval: SmsRetrieval

    private val viewModel: LoginViewModel by viewModels()

    private var smsReceiver: SmsReceiver? = null

    override fun isBackNavigable() = false
    /**
     * Back never pops this screen; it finishes the whole activity.
     */
    override fun handleBack() {
        activity.finish()
    }

    @Composable
    override fun ContentView() {
        LoginView(viewModel)
    }

    override fun onPause() {
        smsReceiver?.let { activity.unregisterReceiver(it) }
    }

    override fun onResume() {
        viewModel.run {
            // The retry count starts again from zero each time the screen resumes.
            retryCount = 0

            if (pendingStoredLogin) {
                // The flag is cleared before launching so a later resume cannot start a second
                // stored-credential login.
                pendingStoredLogin = false
                viewModelScope.launch { loginWithStoredCredential() }
            }

            // While the opt-in state is still null, opt_in is pushed on top. This is checked on
            // every resume as well as in onEnter, so it is shown again until a value exists.
            if (optInState.flow.value == null) {
                navController.executeStackOperation(RouteDestination("opt_in", null), NavigationArgs(null))
            }
        }

        // The screen is tagged only when this entry is the top of the back stack, so resuming
        // underneath another screen is not counted as a Login view.
        val isNewScreenOnTop = navController.currentBackStack.lastOrNull() == backStackEntry
        if (isNewScreenOnTop) {
            tracking.tagScreen("Login".toTrackingData())
        }
    }

    override fun onEnter(activity: ComponentActivity, entry: BackStackEntry, navController: NavController) {
        super.onEnter(activity, entry, navController)

        if (viewModel.optInState.flow.value == null) {
            navController.executeStackOperation(RouteDestination("opt_in", null), NavigationArgs(null))
        }
    }

    override fun onCreate(componentActivity: ComponentActivity, lifecycleOwner: d40, entry: BackStackEntry) {
        super.onCreate(componentActivity, lifecycleOwner, entry)

        // navigationEvents holds its last value, so each handled event is reset to NoNavigation at
        // the end to keep a later collection from repeating it.
        viewModel.navigationEvents.launchAndCollect(lifecycleOwner) {
            when (it) {
                is NavigationEvent.ContractsNotLoaded -> navigateToContracts(suppressReloading = false)
                is NavigationEvent.ContractsLoadedButNoContractSelected -> navigateToContracts(suppressReloading = true)
                is NavigationEvent.SelectedContractKnown -> if (navController.currentBackStack.size == 1) {
                    navController.navigateWithDefaultTransition(
                        NavigationOptions() + Route("dashboard") + NavigateToPath("/dashboard", null)
                    )
                } else {
                    navController.popBackStack()
                }
                is NavigationEvent.NavigateToActivateSim -> {
                    if (FeatureFlags.isEnabled()) {
                        viewModel.navigateTo("/login/activate_sim_card")
                    } else {
                        val activationUrl = getString(R.string.prepaid_activation_url)
                        urlLauncher.open(
                            activity = activity,
                            url = activationUrl,
                            unknownLinkEvent = null
                        )
                    }
                }
                is NavigationEvent.NavigateToTerminateContractInBrowser -> {
                    val url = resources.getString(R.string.contract_termination_url)
                    urlLauncher.open(
                        activity,
                        url,
                        UnknownLinkEvent(
                            "vertrag_kuendigen",
                            url.toTrackingData()
                        )
                    )

                    val smsVerification = IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION)
                    smsReceiver = SmsReceiver { viewModel.onSmsReceived(it) }.also {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            ReceiverCompat.registerReceiver(
                                activity,
                                it,
                                smsVerification,
                                Handler(Looper.getMainLooper())
                            )
                        } else {
                            activity.registerReceiver(
                                it,
                                smsVerification,
                                SmsRetriever.SEND_PERMISSION,
                                Handler(Looper.getMainLooper())
                            )
                        }
                    }
                }
                is NavigationEvent.ClearAllUnderlyingStacks -> {
                    // If a deep_link_browser entry exists anywhere on the stack, the stack is
                    // kept. The event is reset here because the return skips the reset at the end.
                    val hasLogicCardScreen = navController.currentBackStack.any { it.route == "deep_link_browser" }
                    if (hasLogicCardScreen) {
                        viewModel.navigationEvents.value = NavigationEvent.NoNavigation
                        return@launchAndCollect
                    } else {
                        navController.navigateWithDefaultTransition(NavigationOptions(popStackUpTo = true))
                    }
                }
                NavigationEvent.ShowDebugMenu -> debugMenuHandler.openDebugMenu(activity) { selectedEnvironment ->
                    viewModel.debugMenuSelection.value = selectedEnvironment
                }
                NavigationEvent.NoNavigation -> { /*no-op*/
                }
            }

            viewModel.navigationEvents.value = NavigationEvent.NoNavigation
        }
        viewModel.secureWindow.launchAndCollect(lifecycleOwner) { setSecureWindow(it) }

        viewModel.run {
            // prefill the username from stored credentials and skip the login if a session already exists
            val storedUsername = authRepository.credentialStorage.storedUsername() ?: ""
            // TextUtils.isEmpty treats null and "" alike. The input is rewritten only when it
            // differs, and onUsernameChanged keeps dependent state in step.
            if (!TextUtils.isEmpty(authRepository.credentialStorage.storedUsername())) {
                if (storedUsername != usernameInput.delegate.value) {
                    usernameInput.updateValue(storedUsername)
                    onUsernameChanged(storedUsername)
                }
            }
            if (authRepository.isLoggedIn()) {
                // This is set after the collector above is started, so it is handled by the same
                // when block.
                if (contractRepository.hasSelectedContract()) {
                    navigationEvents.value = NavigationEvent.SelectedContractKnown
                } else {
                    navigationEvents.value = NavigationEvent.ContractsNotLoaded
                }
            }
        }

        smsRetrieval.startRetriever(activity)

        val smsVerification = IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION)
        smsReceiver = SmsReceiver {
            AppLogger.info("Recieved SMS")
            viewModel.onSmsReceived(it)
        }.also {
            // From API 33 the receiver goes through ReceiverCompat. Below that, SEND_PERMISSION
            // limits delivery to senders holding it, and callbacks run on the main thread.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                ReceiverCompat.registerReceiver(
                    activity,
                    it,
                    smsVerification,
                    Handler(Looper.getMainLooper())
                )
            } else {
                activity.registerReceiver(
                    it,
                    smsVerification,
                    SmsRetriever.SEND_PERMISSION,
                    Handler(Looper.getMainLooper())
                )
            }
        }
    }

    private fun navigateToContracts(suppressReloading: Boolean) {
        val currentBackStackEntry = navController.currentBackStack.lastOrNull()
        val requiresSelectedAdministrableContract =
            currentBackStackEntry?.savedStateHandle?.getBoolean("SAVED_STATE_REQUIRES_SELECTED_ADMINISTRABLE_CONTRACT")
        // Only an explicit false goes back. A missing entry, missing key or true opens contracts.
        if (requiresSelectedAdministrableContract == false) {
            navigateBack()
        } else {
            navController.navigateToPath(
                "../contracts",
                Bundle().apply {
                    // suppressReloading is true only for ContractsLoadedButNoContractSelected,
                    // where contracts are already loaded.
                    putBoolean(
                        "SUPPRESS_RELOADING_CONTRACTS",
                        suppressReloading
                    )
                    putBoolean("CLOSE_APP_ON_BACK_NAVIGATION", true)
                }
            )
        }
    }
}
