/*
 * Holds a zero constant and a private array of four ThreadLocal slots.
 */
package obfuscated

object ThreadLocalPool {
    const val ZERO = 0

    private val representMap = Array(4) { ThreadLocal<Any?>() }
}
