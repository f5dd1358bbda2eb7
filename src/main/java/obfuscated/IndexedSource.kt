/*
 * Indexed read access: implementers return the IndexedEntry at a position.
 */
package obfuscated

interface IndexedSource {
    operator fun get(index: Int): IndexedEntry
}
