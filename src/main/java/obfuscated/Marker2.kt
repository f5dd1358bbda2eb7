/*
 * Empty interface with no members; implementing it only adds a type.
 */
package obfuscated

interface Marker2
