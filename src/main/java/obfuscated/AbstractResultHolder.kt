/*
 * Declares an internal abstract subclass of ResultHolderBase that adds no members of its own.
 */
package obfuscated

internal abstract class AbstractResultHolder : ResultHolderBase()
