package obfuscated

import android.os.Bundle

/**
 * A route of the app: [name] is what paths are made of, [builder] creates the screen for the
 * arguments of a back stack entry.
 */
class NavigationEntry(
    val name: String,
    val options: Options = Options(),
    val builder: (Bundle) -> Screen,
) {
    data class Options(
        val bottomSheet: Boolean = false,
        val excludeFromHistory: Boolean = false,
    )
}
