/*
 * Declares one getValue whose result may be any value or null.
 */
package obfuscated

interface ValueHolder2 {

    fun getValue() : Any?
}
