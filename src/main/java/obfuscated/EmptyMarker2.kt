/*
 * Declares a member-less interface; implementing it adds no methods or state.
 */
package obfuscated

interface EmptyMarker2
