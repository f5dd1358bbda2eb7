package de.talvovio.meincongstar.core

import android.app.Application
import de.talvovio.injection.Injector
import de.talvovio.injection.Keys
import de.talvovio.injection.inject
import de.talvovio.meincongstar.di.ApplicationModule
import de.talvovio.meincongstar.features.login.LoginScreen
import de.talvovio.meincongstar.features.reauthentication.ReauthenticationScreen
import javax.inject.Provider
import obfuscated.Initializer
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
        inject<NavigationRegistry>().apply {
            register(NavigationEntry("login") { LoginScreen(it) })
            register(NavigationEntry("reauthentication") { ReauthenticationScreen(it) })
        }
    }
}
