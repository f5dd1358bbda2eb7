/*
 * Registers the OTP screens with the navigation registry at app start, listing CoreInitializer as
 * a dependency. It first fetches the registry from the application-scope container while holding
 * the injector lock. After releasing the lock, it adds a bottom-sheet entry and a plain entry, and
 * each entry builds its screen from the arguments bundle.
 */
package de.talvovio.meincongstar.features.otp

import android.app.Application
import de.talvovio.injection.Injector
import de.talvovio.injection.Keys
import de.talvovio.meincongstar.core.CoreInitializer
import de.talvovio.meincongstar.features.otp.bottomsheet.OtpBottomSheetScreen
import de.talvovio.meincongstar.features.otp.validate.ValidateConfirmationCodeScreen
import java.lang.reflect.Type
import java.util.concurrent.locks.Lock
import kotlin.reflect.javaType
import kotlin.reflect.typeOf
import obfuscated.Initializer as AppInitializer
import obfuscated.NavigationEntry
import obfuscated.NavigationRegistry

class OtpInitializer : AppInitializer {

    override fun dependencies(): List<Class<out AppInitializer>> = listOf(
        CoreInitializer::class.java
    )

    @OptIn(ExperimentalStdlibApi::class)
    override fun initialize(application: Application) {
        // Look up the navigation registry in the dependency container, creating it if needed
        val container = Injector.applicationScope
        val lock: Lock = Injector.lock
        // Lookup and creation share one lock, so two threads can't both miss the provider and each
        // create a registry.
        lock.lock()
        val registry = try {
            val type: Type = typeOf<NavigationRegistry>().javaType
            val key = Keys[type]
            (container.providers[key]?.get() ?: container.createDependency(type, key)) as NavigationRegistry
        } finally {
            // The unlock sits in finally, so a failed lookup or cast doesn't leave the lock held.
            lock.unlock()
        }
        registry.apply {
            register(
                NavigationEntry(
                    name = "otp_bottom_sheet",
                    options = NavigationEntry.Options(bottomSheet = true),
                    builder = { args -> OtpBottomSheetScreen(args) }
                )
            )
            register(
                NavigationEntry(
                    name = "validate_confirmation_code",
                    builder = { args -> ValidateConfirmationCodeScreen(args) }
                )
            )
        }
    }
}
