package de.talvovio.meincongstar.core

import android.app.Application
import de.talvovio.injection.Injector
import de.talvovio.injection.Keys
import de.talvovio.meincongstar.di.ApplicationModule
import javax.inject.Provider
import obfuscated.Initializer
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
    }
}
