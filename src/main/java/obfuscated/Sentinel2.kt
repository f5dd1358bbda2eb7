/*
 * Holds one compile-time integer constant that can be used wherever a constant expression is
 * required.
 */
package obfuscated

object Sentinel2 {
    const val VALUE = 0
}
