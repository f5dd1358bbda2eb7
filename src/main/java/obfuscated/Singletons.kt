/*
 * Process-wide object holding one ReservedPlaceholder, created on first access.
 */
package obfuscated

object Singletons {

    val secondary = ReservedPlaceholder()
}
