/*
 * Exposes ThemeValues as the default theme reference.
 */
package obfuscated

object ThemeDefaults {
    val DEFAULT = ThemeValues
}
