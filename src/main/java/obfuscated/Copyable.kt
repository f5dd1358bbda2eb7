/*
 * Declares a copy operation whose result is itself a Copyable.
 */
package obfuscated

interface Copyable {

    fun copy(): Copyable
}
