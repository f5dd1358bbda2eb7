/*
 * Registers the help-and-service screens with the app's navigation registry when the application
 * starts. It fetches the NavigationRegistry from the application-scoped injector container. It
 * then registers seven path-to-screen entries, each a lambda that builds its screen from the
 * Bundle it receives.
 */
package de.talvovio.meincongstar.features.helpandservice

import android.app.Application
import de.talvovio.injection.Injector
import de.talvovio.injection.Keys
import de.talvovio.meincongstar.core.CoreInitializer
import kotlin.concurrent.withLock
import kotlin.reflect.javaType
import kotlin.reflect.typeOf
import de.talvovio.meincongstar.features.helpandservice.optin.OptInScreen
import de.talvovio.meincongstar.features.helpandservice.privacy.PrivacyScreen
import de.talvovio.meincongstar.features.helpandservice.service.ServiceScreen
import de.talvovio.meincongstar.features.feedback.FeedbackScreen
import de.talvovio.meincongstar.features.settings.SettingsScreen
import obfuscated.Initializer
import obfuscated.NavigationEntry
import obfuscated.NavigationRegistry

class HelpAndServiceInitializer : Initializer {

    override fun dependencies() = listOf(CoreInitializer::class.java)

    @OptIn(ExperimentalStdlibApi::class)
    override fun initialize(application: Application) {
        val container = Injector.applicationScope
        val lock = Injector.lock
        // Look up the registry under the container lock, reusing an existing provider when there is one
        val navigationRegistry = lock.withLock {
            // The Java reflection Type of NavigationRegistry is turned by Keys into the lookup
            // key. Both the type and the key go to createDependency when no provider is stored
            // yet.
            val type = typeOf<NavigationRegistry>().javaType
            val key = Keys[type]
            (container.providers[key]?.get() ?: container.createDependency(type, key)) as NavigationRegistry
        }
        // Only the licenses entry passes explicit Options(false); the other six use the
        // constructor without options. The path strings must match the ones screens navigate to,
        // as LegalScreen does with navigateToPath("licenses").
        navigationRegistry.register(
                NavigationEntry("licenses", NavigationEntry.Options(false), { LicencesScreen(it) })
        )
        navigationRegistry.register(NavigationEntry("opt_in") { OptInScreen(it) })
        navigationRegistry.register(NavigationEntry("privacy") { PrivacyScreen(it) })
        navigationRegistry.register(NavigationEntry("service") { ServiceScreen(it) })
        navigationRegistry.register(NavigationEntry("legal") { LegalScreen(it) })
        navigationRegistry.register(NavigationEntry("feedback") { FeedbackScreen(it) })
        navigationRegistry.register(NavigationEntry("settings") { SettingsScreen(it) })
    }
}
