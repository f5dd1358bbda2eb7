package obfuscated;

/**
 * Declares an empty final class with no fields or methods of its own.
 */
public final class StubMarkerB {}
