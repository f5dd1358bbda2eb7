/*
 * Declares a single getValue that returns a ValueDescriptor.
 */
package obfuscated

interface Supplier<T> {

    fun getValue() : ValueDescriptor
}
