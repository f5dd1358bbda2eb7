/*
 * Holds one shared instance of each of the three mode types, all created together on first access.
 */
package obfuscated

object Singletons2 {

    val primary = PrimaryMode()

    val secondary = SecondaryMode()

    val tertiary = TertiaryMode()
}
