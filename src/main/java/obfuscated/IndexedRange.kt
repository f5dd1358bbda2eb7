/*
 * Read-only contract exposing three integer properties: size, count and index.
 */
package obfuscated

interface IndexedRange {

    val size: Int
    val count: Int
    val index: Int
}
