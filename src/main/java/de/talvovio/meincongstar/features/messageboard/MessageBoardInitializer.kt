/*
 * Registers the message board module in the application-scope container, then gets the navigation
 * registry from that same container and adds an entry that builds the detail screen. The registry
 * is reused if a provider already exists for its type key, or created by the container otherwise.
 * This lookup runs while holding the injector lock, which the finally block releases even if the
 * lookup or cast throws.
 */
package de.talvovio.meincongstar.features.messageboard

import android.app.Application
import de.talvovio.injection.Injector
import de.talvovio.injection.Keys
import de.talvovio.meincongstar.core.CoreInitializer
import de.talvovio.meincongstar.features.messageboard.detail.MessageBoardDetailScreen
import java.lang.reflect.Type
import java.util.concurrent.locks.Lock
import kotlin.reflect.javaType
import kotlin.reflect.typeOf
import obfuscated.Initializer
import obfuscated.MessageBoardModule
import obfuscated.NavigationEntry
import obfuscated.NavigationRegistry

class MessageBoardInitializer : Initializer {
    override fun dependencies(): List<Class<out Initializer>> {
        return listOf(
            CoreInitializer::class.java
        )
    }

    @OptIn(ExperimentalStdlibApi::class)
    override fun initialize(application: Application) {
        val container = Injector.applicationScope
        container.registerModule(MessageBoardModule())
        val lock: Lock = Injector.lock
        lock.lock()
        val navigationRegistry = try {
            val type: Type = typeOf<NavigationRegistry>().javaType
            val key = Keys[type]
            // Use an already registered provider, otherwise let the container create the instance
            (container.providers[key]?.get() ?: container.createDependency(type, key)) as NavigationRegistry
        } finally {
            lock.unlock()
        }
        // The entry's lambda receives the value passed on navigation and hands it on unchanged as
        // the detail screen's argument.
        navigationRegistry.register(NavigationEntry("message_board_detail") {
            MessageBoardDetailScreen(it)
        })
    }
}
