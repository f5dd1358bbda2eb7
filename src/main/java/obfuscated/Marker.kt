/*
 * Interface with no members; implementing it adds no behavior or state.
 */
package obfuscated

interface Marker
