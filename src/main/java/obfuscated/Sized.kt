/*
 * Exposes an element count through size().
 */
package obfuscated

public interface Sized {
    public fun size(): Int
}
