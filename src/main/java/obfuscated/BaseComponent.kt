/*
 * Open subclass of ComponentBase that adds no members, so other classes can extend it.
 */
package obfuscated

open class BaseComponent : ComponentBase()
