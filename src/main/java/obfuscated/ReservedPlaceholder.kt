/*
 * Empty class with no members; its instances carry no state.
 */
package obfuscated

class ReservedPlaceholder
