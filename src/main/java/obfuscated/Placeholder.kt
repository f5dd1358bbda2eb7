/*
 * Stateless singleton with no members; all references share one instance.
 */
package obfuscated

object Placeholder
