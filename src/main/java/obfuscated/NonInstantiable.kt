/*
 * Abstract with a private constructor, so it cannot be subclassed or instantiated from outside its
 * own body.
 */
package obfuscated

abstract class NonInstantiable private constructor()
