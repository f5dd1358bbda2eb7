/*
 * A Compose modifier element that is released by calling dispose.
 */
package obfuscated

interface InteractionHandler : androidx.compose.ui.Modifier.Element {
    fun dispose()
}
