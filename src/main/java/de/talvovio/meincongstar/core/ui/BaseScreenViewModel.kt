/*
 * Gives every screen shared access to authentication and customer data. Logging out notifies each
 * LogoutListener found in the application injection scope, then logs the user out and resets
 * navigation to the login. All of this runs in one coroutine, so the steps happen in that order.
 */
package de.talvovio.meincongstar.core.ui

import androidx.lifecycle.viewModelScope
import de.talvovio.libs.navigation.NavController
import de.talvovio.meincongstar.core.models.customer.CustomerRepository
import de.talvovio.meincongstar.core.models.oauth.AuthRepository
import kotlinx.coroutines.launch
import obfuscated.BaseViewModel
import obfuscated.LogoutListener
import de.talvovio.injection.Injector
import obfuscated.ScopedViewModel
import obfuscated.resetToLogin
import javax.inject.Inject

class BaseScreenViewModel @Inject constructor(
    val authRepository: AuthRepository,
    private val customerRepository: CustomerRepository,
    private val navController: NavController,
) : BaseViewModel() {

    fun logoutUserAndNavigateToLogin() {
        // Runs in viewModelScope, so the sequence is cancelled if this view model is cleared
        // before it finishes.
        viewModelScope.launch {
            getLogoutListeners().forEach {
                it.onLogout()
            }
            authRepository.logoutUser()
            navController.resetToLogin()
        }
    }

    /** A resumed screen of a signed-in user refreshes the customer's data when it is stale. */
    suspend fun innerOnResume() {
        customerRepository.loadCustomer()
    }

    companion object {

        /**
         * Looked up anew on each call, so every listener registered in the application scope at
         * that moment is included.
         */
        fun getLogoutListeners(): List<LogoutListener> =
            Injector.applicationScope.getAll<LogoutListener>()

        fun getViewModels(): List<ScopedViewModel> =
            Injector.applicationScope.getAll<ScopedViewModel>()
    }
}
