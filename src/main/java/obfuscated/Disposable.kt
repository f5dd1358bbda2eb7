/*
 * A Compose modifier element that also exposes a dispose call.
 */
package obfuscated

interface Disposable : androidx.compose.ui.Modifier.Element {
    fun dispose()
}
