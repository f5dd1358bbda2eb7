/*
 * Declares an empty final class with no fields or methods of its own.
 */
package obfuscated;

public final class MarkerHolder {}
