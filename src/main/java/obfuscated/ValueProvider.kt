/*
 * Compose modifier element that exposes a single value of any type, possibly null.
 */
package obfuscated

interface ValueProvider : androidx.compose.ui.Modifier.Element {
    fun getValue(): Any?
}
