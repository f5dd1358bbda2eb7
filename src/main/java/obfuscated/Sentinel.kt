/*
 * A single stateless object with one shared instance.
 */
package obfuscated

object Sentinel
