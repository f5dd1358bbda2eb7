/*
 * Declares an empty abstract class with no fields, methods or constructors of its own.
 */
package obfuscated;

public abstract class AbstractMarker {}
