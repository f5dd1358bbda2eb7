/*
 * Resolves the shared Config from the application-scope injector. It holds the injector's lock, so
 * the provider lookup and any creation happen as one step.
 */
package obfuscated

import de.talvovio.injection.Injector
import de.talvovio.injection.Keys
import java.lang.reflect.Type
import java.util.concurrent.locks.Lock
import kotlin.reflect.javaType
import kotlin.reflect.typeOf

object ConfigProvider {

    @JvmStatic
    @OptIn(ExperimentalStdlibApi::class)
    fun getConfig(): Config {
        val container = Injector.applicationScope
        val lock: Lock = Injector.lock
        // The lock is released in finally, so a provider or creation that throws never leaves it
        // held.
        lock.lock()
        try {
            val type: Type = typeOf<Config>().javaType
            val key = Keys[type]
            // Use a registered provider first, otherwise let the container create the instance
            val instance = container.providers[key]?.get() ?: container.createDependency<Config>(type, key)
            // Throws ClassCastException if the resolved instance is not a Config.
            return instance as Config
        } finally {
            lock.unlock()
        }
    }
}
