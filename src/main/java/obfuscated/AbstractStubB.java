/*
 * Declares an empty abstract class that has no declared fields, methods or constructors.
 */
package obfuscated;

public abstract class AbstractStubB {}
