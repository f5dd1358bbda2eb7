package de.talvovio.meincongstar.core.ui

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import de.talvovio.libs.navigation.NavController
import de.talvovio.meincongstar.core.models.contracts.SelectedContractRepository
import de.talvovio.meincongstar.core.models.oauth.AuthRepository
import de.talvovio.meincongstar.core.ui.dialogs.update.AppUpdateHelper
import de.talvovio.meincongstar.core.util.DynamicLinkResolver
import de.talvovio.meincongstar.core.util.ForegroundActivityProvider
import de.talvovio.meincongstar.core.util.observe

import javax.inject.Inject

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

import obfuscated.DialogProvider
import obfuscated.Event
import obfuscated.EventChannel
import obfuscated.ForcedUpdateModel
import obfuscated.StoreRatingPrompt
import obfuscated.resetToLogin

/**
 * ViewModel of the main activity.
 */
class MainActivityViewModel @Inject constructor(
    val navController: NavController,
    val dynamicLinkResolver: DynamicLinkResolver,
    val authRepository: AuthRepository,
    val selectedContractRepository: SelectedContractRepository,
    val appUpdateHelper: AppUpdateHelper,
    val foregroundActivityProvider: ForegroundActivityProvider,
    val dialogProvider: DialogProvider,
    forcedUpdateModel: ForcedUpdateModel,
) : ViewModel() {

    val eventChannel = EventChannel<Event>()

    val authState = authRepository.authState

    val forceUpdateState = forcedUpdateModel.forceUpdateState

    val isAuthenticated: Boolean
        get() = authRepository.isAuthenticated()

    val isContractSelected: Boolean
        get() = selectedContractRepository.isContractSelected

    /** The dynamic link this activity was opened with, once resolved. */
    val dataState = MutableStateFlow<Uri?>(null)

    /** Another window covered the app while it was touched. */
    fun onOverlayDetected() {
        dialogProvider.activateDialog(StoreRatingPrompt.AppObscured)
    }

    /** A resolved dynamic link is handled like a link the app was opened with. */
    fun onDynamicLinkResolved(activity: Activity, link: Uri) {
        dataState.value = link
        DeepLinkLauncher(this, activity).invoke(link)
    }

    init {
        // Null means no forced update is pending; each non-null value the observer receives runs
        // handleForcedUpdate. Collection stops when viewModelScope is cancelled.
        forceUpdateState.observe(viewModelScope) {
            if (it != null) {
                handleForcedUpdate()
            }
        }
    }

    /**
     * Runs the logout check and resets the navigation once a forced update is pending.
     */
    private fun handleForcedUpdate() {
        // Runs in order: navigation is reset only after the logout check completes, and is skipped
        // if that check throws.
        viewModelScope.launch {
            authRepository.logoutIfRequired()
            navController.resetToLogin()
        }
    }

    /**
     * Same check as for a forced update, but leaves navigation untouched.
     */
    fun checkIfUserShouldBeLoggedOut() {
        viewModelScope.launch {
            authRepository.logoutIfRequired()
        }
    }

    /**
     * Whether the navController has more than one entry to navigate back through.
     */
    fun canNavigateBack() =
        navController.getCurrentBackStack().size > 1 || navController.rootStack.size > 1
}
