/*
 * Singleton holding INITIAL_COUNT, zero; its initializer builds a ConcurrentHashMap.
 */
package obfuscated

import java.util.concurrent.ConcurrentHashMap

object RegistryConstants {
    val INITIAL_COUNT = 0

    init {
        ConcurrentHashMap<Any, Any>()
    }
}
