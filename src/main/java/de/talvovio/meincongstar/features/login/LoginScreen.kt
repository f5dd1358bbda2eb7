/*
 * Hosts the login form as a navigation screen and turns the view model's one-shot navigation
 * events into stack operations, browser launches or a debug menu. onCreate sets up the observers,
 * prefills the username, sends an already authenticated session onward, starts SMS retrieval and
 * registers a receiver that passes incoming messages to the view model. onPause and onResume
 * unregister and re-register that receiver, and the smsReceiverRegistered flag keeps each
 * registration matched by at most one unregister. onResume also resets the failed-attempt counter,
 * resumes a pending stored-credential login and redirects to opt_in while the view model's opt-in
 * flag is set.
 */
package de.talvovio.meincongstar.features.login

import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import androidx.core.content.ContextCompat
import androidx.lifecycle.viewModelScope
import com.google.android.gms.auth.api.phone.SmsRetriever
import de.talvovio.libs.navigation.NavController
import de.talvovio.meincongstar.core.tracking.Tracking
import de.talvovio.meincongstar.core.ui.BaseScreen
import de.talvovio.meincongstar.core.util.observeWithLifecycle
import de.talvovio.meincongstar.features.login.LoginViewModel.NavigationEvent
import de.talvovio.penny.R
import kotlinx.coroutines.launch
import javax.inject.Inject
import obfuscated.AppLogger
import obfuscated.DebugMenuHandler
import obfuscated.EmptyNode
import obfuscated.FeatureFlags
import obfuscated.NavOptions
import obfuscated.NavigateToPath
import obfuscated.ScreenLifecycleOwner
import obfuscated.ScreenState
import obfuscated.SmsReceiver
import obfuscated.SmsRetrieval
import obfuscated.SwitchStack
import obfuscated.UnknownLinkEvent
import obfuscated.UrlLauncher
import obfuscated.resetToLogin
import obfuscated.then

class LoginScreen(arguments: Bundle) : BaseScreen(arguments) {

    @Inject
    lateinit var urlLauncher: UrlLauncher

    @Inject
    lateinit var debugMenuHandler: DebugMenuHandler

    @Inject
    lateinit var smsRetrieval: SmsRetrieval

    private val viewModel: LoginViewModel by viewModels()

    /**
     * Stays null until onCreate builds a receiver, so a resume before that registers nothing.
     */
    private var smsReceiver: SmsReceiver? = null

    /**
     * True only between a registerSmsReceiver call and the next unregister. Android throws on
     * unregistering a receiver that is not registered, so every unregister checks this flag first.
     */
    private var smsReceiverRegistered = false

    override fun isBackNavigable() = false
    /**
     * Back finishes the hosting activity instead of popping the stack, so nothing below login is
     * reached this way.
     */
    override fun handleBack() {
        activity.finish()
    }

    @Composable
    override fun Content() {
        LoginView(viewModel)
    }

    override fun onPause() {
        if (smsReceiverRegistered) {
            smsReceiver?.let { activity.unregisterReceiver(it) }
            smsReceiverRegistered = false
        }
    }

    override fun onResume() {
        if (!smsReceiverRegistered) {
            smsReceiver?.let { registerSmsReceiver(it) }
        }

        viewModel.run {
            // Every return to the screen restarts the attempt count at zero.
            failedLoginAttempts = 0

            if (pendingStoredLogin) {
                // The flag is cleared before the coroutine is launched, so a second resume during
                // the login does not start another one.
                pendingStoredLogin = false
                viewModelScope.launch { loginWithStoredCredential() }
            }

            if (optInState.value) {
                this@LoginScreen.navController.executeStackOperation(NavigateToPath("opt_in", null), NavOptions(null))
            }
        }

        // The view is tracked only when this screen's entry is the top of the stack. If another
        // screen sits above it, resuming sends no event.
        val isNewScreenOnTop = navController.getCurrentBackStack().lastOrNull() == backStackEntry
        if (isNewScreenOnTop) {
            tracking.trackView(Tracking.ViewEvent(listOf("Login")))
        }
    }

    override fun onEnter(activity: ComponentActivity, entry: ScreenState, navController: NavController) {
        super.onEnter(activity, entry, navController)

        // The same opt-in redirect as in onResume, so it also happens when the screen is first
        // entered.
        if (viewModel.optInState.value) {
            navController.executeStackOperation(NavigateToPath("opt_in", null), NavOptions(null))
        }
    }

    override fun onCreate(componentActivity: ComponentActivity, lifecycleOwner: ScreenLifecycleOwner, entry: ScreenState) {
        super.onCreate(componentActivity, lifecycleOwner, entry)

        // After each dispatch the handler resets the event to NoNavigation, so a value delivered
        // again does not repeat the navigation.
        viewModel.navigationEvent.observeWithLifecycle(lifecycleOwner) {
            when (it) {
                is NavigationEvent.ContractsNotLoaded -> navigateToContracts(suppressReloading = false)
                is NavigationEvent.ContractsLoadedButNoContractSelected -> navigateToContracts(suppressReloading = true)
                is NavigationEvent.SelectedContractKnown -> if (navController.getCurrentBackStack().size == 1) {
                    // Login is the only entry here, so there is nothing to pop back to and the
                    // dashboard stack is opened. Otherwise login is popped to reveal the screen
                    // that asked for it.
                    navController.navigate(
                        EmptyNode().then(SwitchStack("dashboard")).then(NavigateToPath("/dashboard", null))
                    )
                } else {
                    navController.popBackStack()
                }
                is NavigationEvent.NavigateToActivateSim -> {
                    // With the flag on, activation stays in the app. With it off, the activation
                    // URL opens externally with no tracking event.
                    if (FeatureFlags.isEnabled()) {
                        viewModel.navigateTo("/login/activate_sim_card")
                    } else {
                        val activationUrl = getString(R.string.prepaid_activation_url)
                        urlLauncher.launch(
                            context = activity,
                            url = activationUrl,
                            trackingEvent = null
                        )
                    }
                }
                is NavigationEvent.NavigateToTerminateContractInBrowser -> {
                    val url = resources.getString(R.string.contract_termination_url)
                    urlLauncher.launch(
                        activity,
                        url,
                        UnknownLinkEvent(
                            "vertrag_kuendigen",
                            listOf(url)
                        )
                    )

                    // Any earlier receiver is unregistered before the reference is replaced, so
                    // the old instance is not left registered.
                    if (smsReceiverRegistered) {
                        smsReceiver?.let { activity.unregisterReceiver(it) }
                        smsReceiverRegistered = false
                    }
                    smsReceiver = SmsReceiver { viewModel.onSmsReceived(it) }.also { registerSmsReceiver(it) }
                }
                is NavigationEvent.ClearAllUnderlyingStacks -> {
                    // If any entry routed deep_link_browser is on the stack, the stacks are left
                    // alone and the event is cleared at once. The early return skips the reset at
                    // the end of the handler.
                    val hasLogicCardScreen = navController.getCurrentBackStack().any { it.route == "deep_link_browser" }
                    if (hasLogicCardScreen) {
                        viewModel.navigationEvent.value = NavigationEvent.NoNavigation
                        return@observeWithLifecycle
                    } else {
                        navController.resetToLogin()
                    }
                }
                // The environment callback is empty, so choosing an environment triggers nothing
                // here.
                NavigationEvent.ShowDebugMenu -> debugMenuHandler.openDebugMenu(activity, onEnvironmentSelected = {})
                NavigationEvent.NoNavigation -> { /*no-op*/
                }
            }

            // Runs after every branch except the deep_link_browser case, which clears the event
            // itself.
            viewModel.navigationEvent.value = NavigationEvent.NoNavigation
        }
        // The secure-window setting follows passwordHidden each time it changes.
        viewModel.passwordHidden.observeWithLifecycle(lifecycleOwner) { setSecureWindow(it) }

        viewModel.run {
            // prefill the username from stored credentials and skip the login if a session already exists
            val storedUsername = authRepository.dataStore.getUserName() ?: ""
            // TextUtils.isEmpty treats null and "" alike. The input is rewritten only when it
            // differs, and the username event keeps dependent state in step.
            if (!TextUtils.isEmpty(authRepository.dataStore.getUserName())) {
                if (storedUsername != uiState.value.userName) {
                    onEvent(LoginAction.OnUserNameInput(storedUsername, false))
                }
            }
            // For a live session the login step is skipped: a selected contract leads to the
            // dashboard path, otherwise to the contract list with reloading.
            if (authRepository.isAuthenticated()) {
                if (selectedContractRepository.isContractSelected) {
                    navigationEvent.value = NavigationEvent.SelectedContractKnown
                } else {
                    navigationEvent.value = NavigationEvent.ContractsNotLoaded
                }
            }
        }

        // Retrieval starts before the receiver is registered. Matching messages then arrive as
        // SMS_RETRIEVED_ACTION broadcasts.
        smsRetrieval.startRetriever(activity)

        // The receiver kept here is the one that onPause and onResume later unregister and
        // register again.
        smsReceiver = SmsReceiver {
            AppLogger.info("Recieved SMS")
            viewModel.onSmsReceived(it)
        }.also { registerSmsReceiver(it) }
    }

    private fun registerSmsReceiver(receiver: SmsReceiver) {
        val smsVerification = IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION)
        // From API 33 the receiver goes through ContextCompat, exported. Below that, SEND_PERMISSION
        // limits delivery to senders holding it, and callbacks run on the main thread.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Both branches pass the same permission and main-looper handler. Only this branch
            // adds the RECEIVER_EXPORTED flag, which ContextCompat takes as an argument.
            ContextCompat.registerReceiver(
                activity,
                receiver,
                smsVerification,
                SmsRetriever.SEND_PERMISSION,
                Handler(Looper.getMainLooper()),
                ContextCompat.RECEIVER_EXPORTED
            )
        } else {
            activity.registerReceiver(
                receiver,
                smsVerification,
                SmsRetriever.SEND_PERMISSION,
                Handler(Looper.getMainLooper())
            )
        }
        // Set after either branch, so the pause and resume guards see the receiver as registered.
        smsReceiverRegistered = true
    }

    private fun navigateToContracts(suppressReloading: Boolean) {
        val currentBackStackEntry = navController.getCurrentBackStack().lastOrNull()
        // The key may be missing from the top entry's saved state, which gives null. Only an
        // explicit false takes the back path.
        val requiresSelectedAdministrableContract =
            currentBackStackEntry?.savedState?.get("SAVED_STATE_REQUIRES_SELECTED_ADMINISTRABLE_CONTRACT") as Boolean?
        if (requiresSelectedAdministrableContract == false) {
            // handleBack finishes the activity, so this case closes the app instead of showing
            // contracts.
            handleBack()
        } else {
            // Relative navigation to contracts. For example, ContractsLoadedButNoContractSelected
            // passes SUPPRESS_RELOADING_CONTRACTS true and ContractsNotLoaded passes false, while
            // CLOSE_APP_ON_BACK_NAVIGATION is always true.
            navController.navigateToPath(
                "../contracts",
                Bundle().apply {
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
