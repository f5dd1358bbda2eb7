/*
 * One shared PlaceholderStyle instance.
 */
package obfuscated

object Placeholders {
    val placeholder = PlaceholderStyle()
}
