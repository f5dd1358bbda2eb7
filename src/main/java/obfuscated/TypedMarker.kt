/*
 * Generic marker extending MarkerBase; Q appears in no member here.
 */
package obfuscated

interface TypedMarker<Q> : MarkerBase
