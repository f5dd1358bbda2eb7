package de.talvovio.meincongstar.core

import android.app.Application
import de.talvovio.injection.Injector
import de.talvovio.injection.Keys
import de.talvovio.injection.inject
import de.talvovio.meincongstar.di.ApplicationModule
import de.talvovio.meincongstar.features.contractselection.ContractDetailsScreen
import de.talvovio.meincongstar.features.contractselection.ContractSelectionModule
import de.talvovio.meincongstar.features.contractselection.ContractSelectionScreen
import de.talvovio.meincongstar.features.contractselection.NoContractsScreen
import de.talvovio.meincongstar.features.changepassword.ChangePasswordScreen
import de.talvovio.meincongstar.features.login.LoginScreen
import de.talvovio.meincongstar.features.postbox.detail.PostBoxDetailScreen
import de.talvovio.meincongstar.features.postbox.list.PostBoxListScreen
import de.talvovio.meincongstar.features.reauthentication.ReauthenticationScreen
import de.talvovio.meincongstar.features.resetpassword.ResetPasswordStep1Screen
import de.talvovio.meincongstar.features.resetpassword.ResetPasswordStep3Screen
import javax.inject.Provider
import obfuscated.Initializer
import de.talvovio.meincongstar.core.ui.dialogs.fullscreen.FullScreenDialog
import obfuscated.NavigationEntry
import obfuscated.NavigationRegistry
import obfuscated.NetworkModule

/**
 * Sets up what every other part needs: the application itself, the app-wide modules and the
 * network; the feature initializers depend on it.
 */
class CoreInitializer : Initializer {

    override fun initialize(application: Application) {
        val injector = Injector.applicationScope
        injector.registerProvider(Keys[Application::class.java], Provider { application })
        injector.registerModule(ApplicationModule())
        injector.registerModule(NetworkModule())

        // Signing in: the login (start of a logged-out user) and the re-authentication the
        // backend asks for before a protected call goes on.
        val navigationRegistry = inject<NavigationRegistry>()
        navigationRegistry.register(NavigationEntry("login") { LoginScreen(it) })
        navigationRegistry.register(NavigationEntry("reauthentication") { ReauthenticationScreen(it) })
        // The password: reset from the login (its code entry comes with the one-time codes), change.
        navigationRegistry.register(NavigationEntry("reset_password_step_1") { ResetPasswordStep1Screen(it) })
        navigationRegistry.register(NavigationEntry("reset_password_step_3") { ResetPasswordStep3Screen(it) })
        navigationRegistry.register(NavigationEntry("change_password") { ChangePasswordScreen(it) })
        // The contract choice: its routes, and its observer of the selected contract.
        navigationRegistry.register(NavigationEntry("contracts") { ContractSelectionScreen(it) })
        navigationRegistry.register(NavigationEntry("postbox_not_contracts_info_screen") { NoContractsScreen(it) })
        navigationRegistry.register(NavigationEntry("contract_details") { ContractDetailsScreen(it) })
        // The postbox, also open without a contract (the contract choice and its no-contracts info lead there).
        navigationRegistry.register(NavigationEntry("postbox_list") { PostBoxListScreen(it) })
        navigationRegistry.register(NavigationEntry("postbox_detail") { PostBoxDetailScreen(it) })
        // Footnotes and legal texts of several screens open in the full screen dialog.
        navigationRegistry.register(NavigationEntry("full_screen_dialog") { FullScreenDialog(it) })
        injector.registerModule(ContractSelectionModule())
    }
}
