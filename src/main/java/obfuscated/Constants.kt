/*
 * Holds ZERO as a compile-time constant, inlined where it is used.
 */
package obfuscated

object Constants {
    const val ZERO = 0
}
