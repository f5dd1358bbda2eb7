package de.talvovio.meincongstar.core.ui

import androidx.lifecycle.viewModelScope
import de.talvovio.libs.navigation.NavController
import de.talvovio.meincongstar.core.models.customer.CustomerRepository
import de.talvovio.meincongstar.core.models.oauth.AuthRepository
import kotlinx.coroutines.launch
import obfuscated.BaseViewModel
import obfuscated.LogoutListener
import obfuscated.Lookup
import obfuscated.ScopedViewModel
import obfuscated.navigateToLogin
import javax.inject.Inject

class BaseScreenViewModel @Inject constructor(
    private val authRepository: AuthRepository,
    private val customerRepository: CustomerRepository,
    private val navController: NavController,
) : BaseViewModel() {

    fun logoutUserAndNavigateToLogin() {
        viewModelScope.launch {
            // Listeners run before the logout and the navigation. If one throws, the coroutine
            // ends and neither of those steps happens.
            getLogoutListeners().forEach {
                it.onLogout()
            }
            authRepository.logoutUser()
            navController.navigateToLogin()
        }
    }

    companion object {

        /**
         * Every call does a fresh lookup and returns all instances currently registered.
         */
        fun getLogoutListeners(): List<LogoutListener> =
            Lookup.getAllInstances<LogoutListener>()

        fun getViewModels(): List<ScopedViewModel> =
            Lookup.getAllInstances<ScopedViewModel>()
    }
}
