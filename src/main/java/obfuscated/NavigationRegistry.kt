package obfuscated

import javax.inject.Inject
import javax.inject.Singleton

/**
 * The routes the features register at start, looked up by name when navigating.
 */
@Singleton
class NavigationRegistry @Inject constructor() {

    private val entries = mutableMapOf<String, NavigationEntry>()

    fun register(entry: NavigationEntry) {
        entries[entry.name] = entry
    }

    fun find(route: String): NavigationEntry? = entries[route]
}
