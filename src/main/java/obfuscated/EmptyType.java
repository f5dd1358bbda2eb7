/*
 * Final class with no declared fields or methods; only the implicit constructor exists.
 */
package obfuscated;

public final class EmptyType {
}
