/*
 * Memberless interface: implementing it adds a type, but no behavior.
 */
package obfuscated

interface MarkerInterface
